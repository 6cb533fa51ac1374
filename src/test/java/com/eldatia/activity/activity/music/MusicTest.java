/*
 * Drives MusicActivity against the test backend with a new random user, using Robolectric's media
 * player and choreographer shadows to control time. setUp gives every track a 4000 ms duration and
 * pauses the choreographer, so track ends and animation frames happen only when the test runs the
 * clock through AppDriver. list() waits for a RecyclerView's data and lays it out at 1080 by 1600,
 * so its children exist to be clicked. playFirstBrainWave() taps the first brain-wave row and runs
 * the services. Assertions read the shared AudioController and AudioHelper state together with the
 * screen's texts and the backend's favourites.
 */
package com.eldatia.activity.activity.music;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.core.AudioController;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music screen from its start: tabs, playing, favourites, the bottom player, smart push. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private Backend backend;
    private String phone;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        // "137" plus eight zero-padded random digits, so each test registers a new phone.
        phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        backend.addUser(phone, "secret1");
        AppConfig.token = backend.login(phone);
        // every served track "lasts" 4 s for the player shadow
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // the disc turns as long as a track plays: its frames come only as the clock runs
        ShadowChoreographer.setPaused(true);
        app = AppDriver.start(MusicActivity.class, new Intent());
    }

    private RecyclerView list(int id) throws Exception {
        RecyclerView rv = app.run(100).top().findViewById(id); // a frame lays the pages out
        // Waits for items, then measures and lays out by hand; without that, getChildAt would find
        // no children to click.
        app.until(() -> rv.getAdapter().getItemCount() > 0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1600);
        return rv;
    }

    private String nowPlaying() {
        return ((TextView) app.top().findViewById(R.id.tv_music_name)).getText().toString();
    }

    private void playFirstBrainWave() throws Exception {
        list(R.id.rv_brain_wave_music).getChildAt(0).performClick();
        // Running the services lets playback of the tapped track start.
        app.services().run(100);
    }

    @Test
    public void tapPlaysAndTheHeartFillsTheFavouritesTab() throws Exception {
        playFirstBrainWave();
        assertTrue(AudioController.getInstance().isStartState());
        // The first brain-wave row plays 深海δ波.
        assertEquals("深海δ波", nowPlaying());

        // The heart on the second row adds bw_theta to the backend's favourites, and the
        // favourites tab then shows that track, 静谧θ波, as its only row.
        list(R.id.rv_brain_wave_music).getChildAt(1).findViewById(R.id.iv_favo).performClick();
        app.until(() -> Music.of(backend).favourites(phone).contains("bw_theta"));
        app.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        app.click(R.id.rb_favo_music);
        RecyclerView favourites = list(R.id.rv_my_favo_music);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("静谧θ波", ((TextView) favourites.getChildAt(0).findViewById(R.id.tv_sleep_music_name)).getText().toString());
    }

    @Test
    public void bottomPlayerPausesRepeatsTimesAndSeeks() throws Exception {
        playFirstBrainWave();
        app.click(R.id.iv_play);
        // The play button toggles between pause and start.
        assertTrue(AudioController.getInstance().isPauseState());
        app.click(R.id.iv_play);
        assertTrue(AudioController.getInstance().isStartState());

        // opening the screen queued its first track alone: a tap on another puts the list in the queue
        list(R.id.rv_brain_wave_music).getChildAt(1).performClick();
        app.services().run(100);
        assertEquals("静谧θ波", nowPlaying());
        // With 4000 ms tracks, running 4000 ms ends 静谧θ波, and the LOOP mode moves on to the next
        // row's track.
        app.run(4000);
        assertEquals("放松α波", nowPlaying()); // LOOP: the next track
        // One click switches the loop mode to REPEAT, so the end of the track plays it again.
        app.click(R.id.tb_play_loop_type).run(4000);
        assertEquals("放松α波", nowPlaying()); // REPEAT: the same again
        assertEquals("REPEAT", AudioHelper.getMusicLoopStatus());

        app.click(R.id.btn_set_time).run(100);
        assertEquals("10分钟", ShadowToast.getTextOfLatestToast());
        // The first timer tap leaves getMusicTiming at 2, which the toast shows as 10分钟.
        assertEquals(2, (int) AudioHelper.getMusicTiming());

        SeekBar bar = app.top().findViewById(R.id.seek_bar_music_length);
        // Progress 500 must seek to 2000 ms of the 4000 ms track, within 150 ms, so the bar's
        // midpoint maps to half the duration.
        bar.setProgress(500);
        // setProgress alone does not seek; the stop-tracking callback is called by hand, as a
        // lifted finger would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        app.follow();
        assertEquals(2000, AudioController.getInstance().getNowPlayTime(), 150);
    }

    @Test
    public void smartPushWithoutAHeadsetCoversTheListAndPauses() throws Exception {
        playFirstBrainWave();
        app.drag(R.id.btn_push_music, 0).run(1000); // a tap
        // Without a headset, smart push turns push mode on, shows the mask over the list and
        // pauses playback.
        assertTrue(AudioHelper.getPushMuiscType());
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.img_start_mask).getVisibility());
        assertTrue(AudioController.getInstance().isPauseState());
    }

    /** A pushed track plays as many times as the server says, then the player stops. */
    @Test
    public void pushPlaysTheGivenNumberOfTimes() throws Exception {
        AudioBean pushed = new AudioBean();
        pushed.setMusicCode("bw_delta");
        pushed.setMusicName("深海δ波");
        // The pushed track is served from the backend's media path.
        pushed.setMusicPath(backend.url() + "/media/music/bw_delta.wav");
        // The server-given play count of 2 that this test checks.
        pushed.setFrequency("2");
        pushed.setVolume("30,20");
        AudioHelper.initPushMusic(pushed);
        // Two plays of a 4000 ms track take 8000 ms, so at 7900 ms the player still plays and
        // after 200 ms more, at 8100, it has stopped.
        app.services().run(7900);
        assertTrue(AudioController.getInstance().isStartState());
        app.run(200);
        assertFalse(AudioController.getInstance().isStartState());
    }
}
