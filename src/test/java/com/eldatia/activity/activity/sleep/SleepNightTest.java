/*
 * Tests of what happens during a night session, built on SleepSetup's paired headset and session
 * helpers. Two tests turn the PushMusicType preference on and check the sleep-aid track, which
 * comes from the server when online and is the bundled asset track offline. end() stops a session
 * through its confirmation dialog, then waits for the main screen, the expected number of uploaded
 * nights and an empty pending directory. The later tests check that two sessions in one run become
 * two records with distinct batch codes, and that the headset switching off or reaching 5% brings
 * its dialog and clears AppConfig.bleConnected.
 */
package com.eldatia.activity.activity.sleep;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.prefs.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.SleepArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** During the night: sleep-aid music, ending with the upload, the headset switching off or running low. */
@RunWith(RobolectricTestRunner.class)
public class SleepNightTest extends SleepSetup {
    @Test
    public void sleepAidMusicIsChosenFromTheFirstWaves() throws Exception {
        // Turns on sleep-aid music before the session starts.
        PrefsUtils.putBoolean(context, "PushMusicType", true);
        AppDriver app = session();
        // Waits until the backend has logged this phone's sleep-aid request, then lets the
        // services run so the player picks up the answer.
        app.until(() -> SleepArea.of(backend).sleepAidRequests().contains(phone)).services().run(500);
        // An online pick must come from the server's /sleepaid/ path.
        assertTrue(AudioController.getInstance().getNowPlaying().getMusicPath().startsWith(backend.url() + "/sleepaid/"));
        assertTrue(AudioController.getInstance().isStartState());
    }

    @Test
    public void offlineTheBundledTrackPlays() throws Exception {
        PrefsUtils.putBoolean(context, "PushMusicType", true);
        AppDriver app = paired();
        // The network is cut after pairing and before the session starts, so only the music
        // request sees the offline state.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(app).services().run(500);
        // the bundled track is queued for the player (its playing is the online case's path)
        assertEquals("aries_sad", AudioController.getInstance().getNowPlaying().getMusicName());
        assertEquals("assets", AudioController.getInstance().getNowPlaying().getAuthor());
        // Offline, no sleep-aid request reaches the backend.
        assertFalse(SleepArea.of(backend).sleepAidRequests().contains(phone));
    }

    /** "结束睡眠" and its confirmation: back on the main screen once the night's file is uploaded. */
    private AppDriver end(AppDriver app, int nights) throws Exception {
        app.click(R.id.tv_stop);
        assertTrue(app.dialogTexts().contains("是否立即结束睡眠？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // The external "data" directory holds the night's files until they are uploaded; the wait
        // below requires it to be empty.
        java.io.File pending = context.getExternalFilesDir("data");
        // The nights argument is the running total expected on the server, so a second end() in
        // the same run passes 2.
        return app.until(MainActivity.class).until(() -> SleepArea.of(backend).nights(phone).size() == nights && pending.list().length == 0);
    }

    @Test
    public void endingTheSleepUploadsTheNight() throws Exception {
        AppDriver app = end(session().run(60000), 1); // two 30 s epochs: a night Records can score
        // Ending the session must also stop the headset's stream.
        assertFalse(headset.streaming());
        assertFalse(SleepArea.of(backend).nights(phone).get(0).data.isEmpty());
        assertTrue(app.texts().contains("开始睡眠"));
        // the record tab has it: the stand-in's steady delta waves are N3 by Records' rules: a minute asleep, score 45
        app.click(R.id.rd_record).until(() -> app.top().findViewById(R.id.tv_grade) != null
                && "45".equals(((TextView) app.top().findViewById(R.id.tv_grade)).getText().toString()));
    }

    @Test
    public void twoNightsInOneRunAreTwoRecords() throws Exception {
        AppDriver app = end(session().run(60000), 1);
        end(start(app).run(60000), 2);
        // Each session gets its own batch code, so the two uploads stay separate records.
        assertNotEquals(SleepArea.of(backend).nights(phone).get(0).batchCode, SleepArea.of(backend).nights(phone).get(1).batchCode);
    }

    @Test
    public void headsetSwitchingOffBringsItsDialog() throws Exception {
        AppDriver app = session();
        headset.switchOff();
        // The 1500 ms run gives the app time to notice the link dropping.
        assertTrue(app.run(1500).dialogTexts().contains("星眠睡眠仪已关机！"));
        assertFalse(AppConfig.bleConnected);
    }

    @Test
    public void headsetRunningLowBringsItsDialog() throws Exception {
        // Only the signal check is started here, not a session; the battery falls during that
        // check.
        AppDriver app = paired().click(R.id.btn_start).run(1000);
        headset.drainTo(5);
        assertTrue(app.run(1500).dialogTexts().contains("设备电量低请充电!"));
        assertFalse(AppConfig.bleConnected);
    }
}
