/*
 * Follows the first launch through the consent screen, the guide and the login screen, and also
 * covers declining consent, later starts without a stored user and the splash screen's alarm
 * handling. Setting the Guid_is_first preference to true makes a launch skip consent and guide and
 * land on login; tests that leave it unset start at HintActivity. run(2500) gives the splash
 * screen time to move on before anything is checked.
 */
package com.eldatia.activity.activity.launch;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.login.AboutActivity;
import com.eldatia.activity.activity.login.ForgetPassWordActivity;
import com.eldatia.activity.activity.login.HintActivity;
import com.eldatia.activity.activity.login.LoginActivity;
import com.eldatia.activity.activity.login.RegisterActivity;
import com.eldatia.activity.bean.AlarmClockBean;
import com.eldatia.activity.bean.AlarmClockSleepRemindBean;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.prefs.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunShowsConsentThenGuideThenLogin() throws Exception {
        AppDriver app = AppDriver.launch().run(2500);
        TextView links = app.top(HintActivity.class).findViewById(R.id.tv_con2);
        // The consent text holds two clickable spans, the user agreement first and the privacy
        // policy second; each opens AboutActivity showing the matching string resource.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        app.follow();
        assertEquals(context.getText(R.string.yonghuxieyi).toString(), text(app.top(AboutActivity.class), R.id.con));
        // iv_prev returns to the consent screen, so the spans taken earlier still act on its text
        // view.
        app.click(R.id.iv_prev);
        spans[1].onClick(links);
        app.follow();
        assertEquals(context.getText(R.string.yinsi).toString(), text(app.top(AboutActivity.class), R.id.con));
        app.click(R.id.iv_prev).click(R.id.yes);

        WelcomeGuideActivity guide = app.top(WelcomeGuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        app.click(R.id.btn_start).run(2500);
        app.top(LoginActivity.class);
        // Login must be the only activity left, so the consent and guide screens have finished.
        assertEquals(1, app.stack.size());
    }

    @Test
    public void declineClosesTheApp() throws Exception {
        AppDriver app = AppDriver.launch().run(2500);
        app.top(HintActivity.class);
        app.click(R.id.no);
        // Declining finishes the app, leaving nothing on top.
        assertNull(app.top());
    }

    @Test
    public void laterStartWithoutUserGoesToLogin() throws Exception {
        PrefsUtils.putBoolean(context, "Guid_is_first", true);
        AppDriver app = AppDriver.launch().run(2500);
        app.top(LoginActivity.class);
        app.click(R.id.tv_new_account_register);
        app.top(RegisterActivity.class);
        // back returns to login, then the forgotten-password link opens its own screen.
        app.back().click(R.id.tv_forget);
        app.top(ForgetPassWordActivity.class);
    }

    @Test
    public void splashRearmsAlarmsAheadAndResetsThosePast() throws Exception {
        PrefsUtils.putBoolean(context, "Guid_is_first", true);
        // A wake-up alarm due an hour ahead and a sleep reminder already a minute past, both
        // switched on and saved before launch.
        AlarmClockBean clock = new AlarmClockBean();
        clock.setWakeUp(1);
        clock.setTime(System.currentTimeMillis() + 3600_000);
        DbManager.getInstance().save(clock);
        AlarmClockSleepRemindBean remind = new AlarmClockSleepRemindBean();
        remind.setSleepRemind(1);
        remind.setSleepRemindTime(System.currentTimeMillis() - 60_000);
        DbManager.getInstance().save(remind);

        // No run: the alarm handling must be done by the time launch returns.
        AppDriver.launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Only the future wake-up alarm is scheduled, with action alarm_clock, while the past
        // reminder is switched off in the database (flag 0).
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("alarm_clock", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
        assertEquals(0, DbManager.getInstance().findAll(AlarmClockSleepRemindBean.class).get(0).getSleepRemind());
    }

    /**
     * Returns the text of a TextView found by id on the given activity.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
