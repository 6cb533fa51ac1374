package com.eldatia.activity.activity.sleep;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music selection mixer: download, pick up to three, volumes, and the stop timer. */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectTest {
    private AppDriver app;
    private RecyclerView grid;

    private void tap(int position) throws Exception {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        grid.getChildAt(position).performClick();
        app.services();
    }

    /** A new process: the mixer's picks (a static list) start empty. */
    @Before
    public void noPicks() {
        MyApplication.musicList.clear();
    }

    private MediaPlayer player(int n) throws Exception {
        MusicService service = app.service(MusicService.class);
        return n == 1 ? service.playerOne : n == 2 ? service.playerTwo : service.playerThree;
    }

    /** Opens the mixer with its ten tracks listed. */
    private void openGrid() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        app = AppDriver.start(NewMusicSelectActivity.class, new Intent());
        grid = app.top().findViewById(R.id.rv_sleep_all_music);
        app.until(() -> grid.getAdapter().getItemCount() == 10);
    }

    /** Taps a track that is not downloaded yet and waits for its file. */
    private void download(int i) throws Exception {
        tap(i);
        app.until(() -> MyApplication.musicPlaylist.get(i).isDownload());
    }

    @Test
    public void threeDownloadedTracksMixAtTheirVolumesAndTheStopTimeIsSet() throws Exception {
        openGrid();

        for (int i = 0; i < 3; i++) {
            download(i);
            tap(i); // picks: plays in slot i + 1
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sleep_music/深海δ波.wav");
        assertTrue(file.length() > 8000);
        for (int n = 1; n <= 3; n++) assertTrue(player(n).isPlaying());
        assertTrue(((CheckBox) app.top().findViewById(R.id.cb_music_03)).isChecked());

        tap(1); // a picked track pauses
        assertFalse(player(2).isPlaying());

        app.click(R.id.tv_set_music_volume);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar bar = popup.getContentView().findViewById(R.id.sb_set_volume_1);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 250, true);
        app.services();
        assertEquals(0.25f, shadowOf(player(1)).getLeftVolume(), 0.001f);

        app.click(R.id.tv_set_music_stop_clock);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.time_select_ok).performClick();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(10 * 60 * 1000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);
        // the alarm's receiver only shows its toast (its doc): the players go on
        alarm.operation.send();
        app.run(100);
        assertEquals("收到消息", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPausedSlotTakesTheNextPickedTrackAndPlaysIt() throws Exception {
        openGrid();
        for (int i = 0; i < 4; i++) download(i);
        for (int i = 0; i < 3; i++) tap(i); // picks: plays in slot i + 1
        tap(1); // slot 2 pauses at once (position 0)
        assertFalse(player(2).isPlaying());

        shadowOf(player(2)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // a call in the wrong state throws, as on a device
        tap(3); // a fourth pick takes the paused slot 2
        assertTrue(player(2).isPlaying());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sleep_music/潮汐律动.wav");
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player(2)).getDataSource());
    }
}
