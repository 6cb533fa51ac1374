package com.eldatia.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.Logger2;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Service that drives up to three looping MediaPlayer instances through start intents. Position i
 * in MyApplication.musicList selects player i + 1 through getPlayer, so musicList positions must
 * stay within those three players.
 */
public class MusicService extends Service {
    public static Integer playerIdOne = 1;
    public static Integer playerIdTwo = 2;
    public static Integer playerIdThree = 3;
    public static boolean assetPlaying = false;
    public String currentPath = "";
    /**
     * musicList positions that were checked when the last group pause ran. ALL_PLAY toggles
     * exactly these. When the list is empty, ALL_PLAY loads path from scratch instead.
     */
    public List<Integer> pausedIndices = new ArrayList<>();
    public MediaPlayer playerOne = new MediaPlayer();
    public MediaPlayer playerTwo = new MediaPlayer();
    public MediaPlayer playerThree = new MediaPlayer();
    public List<MediaPlayer> players = new ArrayList<>();
    private boolean pausedByFocus = false;//根据音频焦点变化引发的暂停/播放
    private final IBinder binder = new LocalBinder();
    private static MediaStatus status = MediaStatus.STOP;
    private static boolean resetOnPlay = false;
    private enum MediaStatus {
        PLAY, PAUSE, STOP
    }

    public enum Control {
        ALL_PLAY, ALL_PAUSE, SINGLE_PAUSE, READY, PLAY, PAUSE, STOP, VOLUME
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing "status" extra yields null and the intent is ignored. A missing
                // "playerNo" reads as 0, which getPlayer maps to playerOne. A missing "volume"
                // reads as 0.0f, so a VOLUME intent without it mutes the player.
                Control controlObj = (Control) bundle.getSerializable("status");
                int playerNo = bundle.getInt("playerNo");
                String path = bundle.getString("path");
                float volume = bundle.getFloat("volume");
                if (controlObj != null) {
                    switch (controlObj) {
                        case READY:
                            break;
                        case ALL_PLAY:
                            // Nothing was group-paused, so this is a fresh start. resetOnPlay
                            // makes a loaded "assert" player restart instead of toggling.
                            if (pausedIndices.isEmpty()) {
                                resetOnPlay = true;
                                playPath(getPlayer(playerNo), path);
                                resetOnPlay = false;
                            } else {
                                if (!pausedIndices.isEmpty()) {
                                    // Re-checks and toggles every entry recorded by the last group
                                    // pause. That resumes players the pause stopped, but pauses
                                    // any that were started again since.
                                    for (int i = 0; i < MyApplication.musicList.size(); i++) {
                                        for (int j = 0; j < pausedIndices.size(); j++) {
                                            if (i == (pausedIndices.get(j))) {
                                                MyApplication.musicList.get(i).setCheck(true);
                                                togglePlayPause(getPlayer(i + 1));
                                            }
                                        }
                                    }
                                    EventBus.getDefault().post(new EventBean("tag_music_play_pause_all", ""));
                                } else {
                                    playOrPause(getPlayer(playerNo));
                                }
                            }
                            break;
                        case PLAY:
                            playPath(getPlayer(playerNo), path);
                            break;
                        case PAUSE:
                            break;
                        case ALL_PAUSE:
                            // With no list entries, as in asset playback, ALL_PAUSE acts on the
                            // single player chosen by playerNo.
                            if (MyApplication.musicList.isEmpty()) {
                                playOrPause(getPlayer(playerNo));
                                break;
                            }
                            // Cleared first so pausedIndices holds only this pause. Unchecking the
                            // entries lets ALL_PLAY restore exactly them.
                            pausedIndices.clear();
                            for (int i = 0; i < MyApplication.musicList.size(); i++) {
                                if (MyApplication.musicList.get(i).isCheck()) {
                                    pausedIndices.add(i);
                                    togglePlayPause(getPlayer(i + 1));
                                    MyApplication.musicList.get(i).setCheck(false);
                                }
                            }
                            EventBus.getDefault().post(new EventBean("tag_music_play_pause_all", ""));
                            break;
                        case SINGLE_PAUSE:
                            playOrPause(getPlayer(playerNo));
                            // Rebuilds pausedIndices from the entries checked after the toggle.
                            pausedIndices.clear();
                            for (int i = 0; i < MyApplication.musicList.size(); i++) {
                                if (MyApplication.musicList.get(i).isCheck()) {
                                    pausedIndices.add(i);
                                }
                            }
                            break;
                        case STOP:
                            stopPlayer(playerOne);
                            stopPlayer(playerTwo);
                            stopPlayer(playerThree);
                            break;
                        case VOLUME:
                            setPlayerVolume(playerNo, volume);
                            break;
                    }
                }
            }
        }
        // START_STICKY lets the system recreate the service and call this with a null intent,
        // which the null check above ignores.
        return START_STICKY;
    }

    /**
     * Ids 1 to 3 select a player and any other id falls back to playerOne. A player nulled by
     * releaseAll is recreated on demand.
     */
    public MediaPlayer getPlayer(int which) {
        if (which == playerIdOne.intValue()) {
            if (playerOne == null) {
                playerOne = new MediaPlayer();
                playerOne.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerOne.setVolume(5.0f, 5.0f);
            }
            return playerOne;
        }
        if (which == playerIdTwo) {
            if (playerTwo == null) {
                playerTwo = new MediaPlayer();
                playerTwo.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerTwo.setVolume(5.0f, 5.0f);
            }
            return playerTwo;
        }
        if (which == playerIdThree) {
            if (playerThree == null) {
                playerThree = new MediaPlayer();
                playerThree.setAudioStreamType(AudioManager.STREAM_MUSIC);
                playerThree.setVolume(5.0f, 5.0f);
            }
            return playerThree;
        }
        if (playerOne == null) {
            playerOne = new MediaPlayer();
            playerOne.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playerOne.setVolume(5.0f, 5.0f);
        }
        return playerOne;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (playerOne == null) {
            playerOne = new MediaPlayer();
            playerOne.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playerOne.setVolume(5.0f, 5.0f);
        }
        if (playerTwo == null) {
            playerTwo = new MediaPlayer();
            playerTwo.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playerTwo.setVolume(5.0f, 5.0f);
        }
        if (playerThree == null) {
            playerThree = new MediaPlayer();
            playerThree.setAudioStreamType(AudioManager.STREAM_MUSIC);
            playerThree.setVolume(5.0f, 5.0f);
        }
        // The order One, Two, Three matches the mapping from musicList position to player. These
        // entries keep the instances present now; later replacing playerOne and the others does
        // not change them.
        players.add(playerOne);
        players.add(playerTwo);
        players.add(playerThree);
        // Focus is requested once at creation and abandoned in onDestroy. focusListener handles
        // every change in between.
        requestAudioFocus();
        EventBus.getDefault().register(this);
    }

    /**
     * Only a non-null player is loaded with path.
     */
    public void playPath(MediaPlayer player, String path) {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            Logger2.getInstance().log("MusicService", "current:" + player.getCurrentPosition());
            loadAndPlay(player, path);
        }
    }

    /**
     * "assert" is a marker for the bundled asset under music/. It empties musicList, so group
     * controls fall back to the single player. A position above 1 ms means a source is already
     * loaded. In that case, without resetOnPlay, the call only toggles pause and play.
     */
    public void loadAndPlay(MediaPlayer player, String path) {
        try {
            if (path.equals("assert")) {
                assetPlaying = true;
                MyApplication.musicList.clear();
                if (player.getCurrentPosition() > 1) {
                    if (!resetOnPlay) {
                        togglePlayPause(player);
                        return;
                    } else {
                        // stop and reset return the player to the idle state, which setDataSource
                        // requires.
                        player.stop();
                        player.reset();
                    }
                }
                AssetFileDescriptor localAFD = (openAssetFd("aries_sad.mp3"));
                // openAssetFd returns null when the asset cannot be opened. The resulting
                // exception is swallowed below and nothing plays.
                player.setDataSource(localAFD.getFileDescriptor(), localAFD.getStartOffset(), localAFD.getLength());
                localAFD.close();
            } else {
                if (player.getCurrentPosition() > 1) {
                    player.stop();
                    player.reset();
                }
                assetPlaying = false;
                player.reset();
                player.setDataSource(path);
            }
            // prepare is synchronous and blocks the main thread until the source is ready. Looping
            // keeps the track repeating until it is paused or stopped.
            player.prepare();
            player.setLooping(true);
            togglePlayPause(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the shared status, which the focus listener reads to decide whether a transient loss
     * pauses.
     */
    public void togglePlayPause(MediaPlayer player) {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                    status = MediaStatus.PAUSE;
                } else {
                    player.start();
                    status = MediaStatus.PLAY;
                }
            } catch (IllegalStateException e) {
                player = new MediaPlayer();
            }
        }
    }

    /**
     * Same toggle as above but leaves status untouched. The focus handlers use it for the single
     * asset player.
     */
    public void togglePause(MediaPlayer player) {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            } catch (IllegalStateException e) {
                player = new MediaPlayer();
            }
        }
    }

    /**
     * After stop the player must be prepared again before it can restart. seekTo(0) rewinds it,
     * and any failure is only printed.
     */
    public void stopPlayer(MediaPlayer player) {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                player.release();
                MediaPlayer released = player;
                player = new MediaPlayer();
                replacePlayer(released, player);
            }
            try {
                player.prepare();
                player.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            status = MediaStatus.STOP;
        }
    }

    private void replacePlayer(MediaPlayer old, MediaPlayer fresh) {
        if (old == playerOne) {
            playerOne = fresh;
        } else if (old == playerTwo) {
            playerTwo = fresh;
        } else if (old == playerThree) {
            playerThree = fresh;
        }
    }

    public void playOrPause(MediaPlayer player) {
        if (player != null) {
            togglePlayPause(player);
        }
    }

    /**
     * Ids outside 1 to 3 are ignored, and the volume is applied to both channels.
     */
    public void setPlayerVolume(Integer playerNo, float volume) {
        if (playerNo.intValue() == 1) {
            if (playerOne != null) {
                playerOne.setVolume(volume, volume);
            }
        } else if (playerNo.intValue() == 2) {
            if (playerTwo != null) {
                playerTwo.setVolume(volume, volume);
            }
        } else if (playerNo.intValue() == 3) {
            if (playerThree != null) {
                playerThree.setVolume(volume, volume);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopAllPlayers returns early only when neither list entries nor the asset are loaded.
        stopAllPlayers();
        abandonAudioFocus();
        EventBus.getDefault().unregister(this);
        for (MediaPlayer player : new MediaPlayer[]{playerOne, playerTwo, playerThree}) {
            if (player != null) {
                player.release();
            }
        }
    }

    public AssetFileDescriptor openAssetFd(String name) {
        AssetManager assetManager = getApplicationContext().getAssets();
        AssetFileDescriptor afd = null;
        try {
            afd = assetManager.openFd("music/" + name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return afd;
    }

    public class LocalBinder extends Binder {
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * 在获取音频焦点后恢复播放之前由暂停引发的声响
     */
    private void resumeAfterFocusGain() {
        pausedByFocus = false;
        if (MyApplication.musicList.isEmpty()) {
            togglePause(getPlayer(1));
            return;
        }
        if (!pausedIndices.isEmpty()) {
            for (int i = 0; i < MyApplication.musicList.size(); i++) {
                if (MyApplication.musicList.get(i).isCheck()) {
                    return;
                }
            }
        }
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            for (int j = 0; j < pausedIndices.size(); j++) {
                if (i == (pausedIndices.get(j))) {
                    MyApplication.musicList.get(i).setCheck(true);
                    togglePlayPause(getPlayer(i + 1));
                }
            }
        }
        EventBus.getDefault().post(new EventBean("tag_music_play_all", ""));
    }

    /**
     * 因失去音频焦点引发的暂停
     */
    private void pauseAfterFocusLoss() {
        pausedByFocus = true;
        if (MyApplication.musicList.isEmpty()) {
            togglePause(getPlayer(1));
            return;
        }
        pausedIndices.clear();
        for (int i = 0; i < MyApplication.musicList.size(); i++) {
            if (MyApplication.musicList.get(i).isCheck()) {
                pausedIndices.add(i);
                togglePlayPause(getPlayer(i + 1));
                MyApplication.musicList.get(i).setCheck(false);
            }
        }
        EventBus.getDefault().post(new EventBean("tag_music_pause_all", ""));
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // A permanent loss recreates the players and leaves pausedByFocus unset, so a
                // later gain does not resume anything.
                case AudioManager.AUDIOFOCUS_LOSS:
                    stopAllPlayers();
                    Logger2.getInstance().log("music change", "all Stop");
                    break;
                // Ducking is only logged; volumes stay unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 音频焦点暂时失去 并且被允许当前在已降低的音量回复播放
                    Logger2.getInstance().log("music change", "all low");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 音频焦点暂时失去 不允许当前在已降低的音量回复播放
                    if (status == MediaStatus.PLAY) {
                        pauseAfterFocusLoss();
                    }
                    Logger2.getInstance().log("music change", "all pause");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 音频焦点重新获得
                    if (pausedByFocus) {
                        resumeAfterFocusGain();
                    }
                    Logger2.getInstance().log("music change", "all Play");
                    break;
            }
        }
    };

    /**
     * 全部停止
     */
    private void stopAllPlayers() {
        if (MyApplication.musicList.isEmpty() && !assetPlaying) {
            return;
        }
        if (playerOne != null) {
            boolean isPlaying = false;
            try {
                isPlaying = playerOne.isPlaying();
            } catch (IllegalStateException e) {
                playerOne = null;
            }
            if (isPlaying) {
                playerOne.stop();
            }
            if (playerOne != null) {
                playerOne.release();
            }
            playerOne = new MediaPlayer();
        }
        if (playerTwo != null) {
            boolean isPlaying = false;
            try {
                isPlaying = playerTwo.isPlaying();
            } catch (IllegalStateException e) {
                playerTwo = null;
            }
            if (isPlaying) {
                playerTwo.stop();
            }
            if (playerTwo != null) {
                playerTwo.release();
            }
            playerTwo = new MediaPlayer();
        }
        if (playerThree != null) {
            boolean isPlaying = false;
            try {
                isPlaying = playerThree.isPlaying();
            } catch (IllegalStateException e) {
                playerThree = null;
            }
            if (isPlaying) {
                playerThree.stop();
            }
            if (playerThree != null) {
                playerThree.release();
            }
            playerThree = new MediaPlayer();
        }
        if (!MyApplication.musicList.isEmpty()) {
            for (int i = 0; i < MyApplication.musicList.size(); i++) {
                if (MyApplication.musicList.get(i).isCheck()) {
                    MyApplication.musicList.get(i).setCheck(false);
                    MyApplication.musicList.get(i).setPlaying(false);
                }
            }
        }
        EventBus.getDefault().post(new EventBean("tag_music_play_stop_all", ""));
        status = MediaStatus.STOP;
    }

    /**
     * EventBus calls this on the main thread for every String posted, including "device_closed".
     * Only the two exit tags act.
     */
    public void onEventMainThread(String msgTag) {
        if (msgTag.equals("APP_EXIT") || msgTag.equals("APP_LOGOUT")) {
            releaseAll();
        }
    }

    /**
     * Returns when nothing is loaded: no list entries and no asset. Afterwards all player fields
     * are null, and getPlayer recreates them on demand.
     */
    private void releaseAll() {
        if (MyApplication.musicList.isEmpty() && !assetPlaying) {
            return;
        }
        if (!MyApplication.musicList.isEmpty()) {
            MyApplication.musicList.clear();
            pausedIndices.clear();
            players.clear();
        }
        if (playerOne != null) {
            boolean isPlaying = false;
            try {
                isPlaying = playerOne.isPlaying();
            } catch (IllegalStateException e) {
                playerOne = null;
            }
            if (isPlaying) {
                playerOne.stop();
            }
            if (playerOne != null) {
                playerOne.release();
            }
            playerOne = null;
        }
        if (playerTwo != null) {
            boolean isPlaying = false;
            try {
                isPlaying = playerTwo.isPlaying();
            } catch (IllegalStateException e) {
                playerTwo = null;
            }
            if (isPlaying) {
                playerTwo.stop();
            }
            if (playerTwo != null) {
                playerTwo.release();
            }
            playerTwo = null;
        }
        if (playerThree != null) {
            boolean isPlaying = false;
            try {
                isPlaying = playerThree.isPlaying();
            } catch (IllegalStateException e) {
                playerThree = null;
            }
            if (isPlaying) {
                playerThree.stop();
            }
            if (playerThree != null) {
                playerThree.release();
            }
            playerThree = null;
        }
        EventBus.getDefault().post(new EventBean("tag_music_play_stop_all", ""));
        status = MediaStatus.STOP;
    }
}
