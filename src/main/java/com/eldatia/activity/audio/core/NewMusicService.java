/*
 * Starts playback through an Android service. Each static helper packs a queue and a chosen track
 * into an Intent, tags it with one of two actions and starts this service through the context from
 * AudioHelper. onStartCommand reads both extras back into fields and, by action, hands them to
 * AudioController's setQueueAndPlay or setQueueAndPlay4Favo. The service holds no state beyond the
 * last queue and track it received, and onBind returns null, so it can only be started.
 */
package com.eldatia.activity.audio.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eldatia.activity.audio.AudioHelper;
import com.eldatia.activity.audio.model.AudioBean;

import java.util.ArrayList;

public class NewMusicService extends Service {

    private static String ACTION_START = "ACTION_START";
    private static String ACTION_START_FOR_FAVO = "ACTION_START_FOR_FAVO";
    private static String DATA_AUDIOS = "AUDIOS";
    private static String DATA_AUDIO_BEAN = "DATA_AUDIO_BEAN";

    private ArrayList<AudioBean> mAudioBeans;
    private AudioBean mPlayAudioBean;

    public static void startMusicService(ArrayList<AudioBean> beanArrayList, AudioBean bean) {
        Intent intent = new Intent(AudioHelper.getContext(), NewMusicService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(DATA_AUDIOS, beanArrayList);
        intent.putExtra(DATA_AUDIO_BEAN, bean);
        AudioHelper.getContext().startService(intent);
    }

    public static void startMusicService4Favo(ArrayList<AudioBean> beanArrayList, AudioBean bean) {
        Intent intent = new Intent(AudioHelper.getContext(), NewMusicService.class);
        intent.setAction(ACTION_START_FOR_FAVO);
        intent.putExtra(DATA_AUDIOS, beanArrayList);
        intent.putExtra(DATA_AUDIO_BEAN, bean);
        AudioHelper.getContext().startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may deliver a null intent when it restarts a sticky service; in that case
        // nothing is read and nothing plays.
        if (intent != null) {
            // Both extras travel as Serializable values, so AudioBean must stay Serializable for
            // this unchecked cast to get the list back.
            mAudioBeans = (ArrayList<AudioBean>) intent.getSerializableExtra(DATA_AUDIOS);
            mPlayAudioBean = (AudioBean) intent.getSerializableExtra(DATA_AUDIO_BEAN);

            // An action that matches neither constant still overwrites the two fields but starts
            // no playback.
            if (ACTION_START.equals(intent.getAction())) {
                playMusic();
            }
            if (ACTION_START_FOR_FAVO.equals(intent.getAction())) {
                playMusic4Favo();
            }
        }
        // The start mode returned is whatever the Service default gives.
        return super.onStartCommand(intent, flags, startId);
    }

    private void playMusic() {
        AudioController.getInstance().setQueueAndPlay(mAudioBeans, mPlayAudioBean);
    }

    private void playMusic4Favo() {
        AudioController.getInstance().setQueueAndPlay4Favo(mAudioBeans, mPlayAudioBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
