/*
 * Shows three spectrum fractions from BleSleepManager as a three-part progress view, and opens
 * WaveStatusActivity from a button. initData installs a SpectrumListener that scales the first
 * three array entries by 100, stores them in fields and sends an empty message; the handler then
 * draws them. A hidden flag, driven by pause, resume and the visibility hint, drops incoming
 * spectra while the fragment is not shown. The view is zeroed when BLE sleep data is off or the
 * manager is not receiving. onDestroy removes the listener and any pending messages.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.eldatia.activity.R;
import com.eldatia.activity.base.BaseFragment;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.ThreeProgress;

/**
 * Realtime indicator shown as three progress bars.
 */
public class NewSleepIIndicatorFragment extends BaseFragment {

    private ThreeProgress progressView;

    /**
     * Latest scaled values written by the spectrum listener and read by progressHandler when it
     * redraws.
     */
    float progressA;
    float progressB;
    float progressC;

    private boolean hidden = false;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment. handleMessage ignores what is in the message and draws the latest
     * fields in the order C, A, B, with 0 as the fourth value.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressView.setProgress(progressC, progressA, progressB, 0);
        }
    };


    @Override
    public int getLayoutId() { return R.layout.fragment_new_sleep_indicator; }


    @Override
    public void initView() {
        progressView = (ThreeProgress) findView(R.id.tp);

        findView(R.id.btn_realtime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(WaveStatusActivity.class);
            }
        });
    }


    @Override
    public void initData() {
        BleSleepManager.getInstance().setSpectrumListener(new BleSleepManager.SpectrumListener() {
            @Override
            public void onSpectrum(float[] values) {
                // Spectra that arrive while paused or invisible are dropped, so the fields keep
                // the last shown values.
                if (hidden) return;
                // values must hold at least three entries. A fraction of 0.42 becomes 42.
                progressA = values[0] * 100;
                progressB = values[1] * 100;
                progressC = values[2] * 100;
                progressHandler.sendEmptyMessage(0);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        hidden = !isVisibleToUser;
        // Zeroes the bars only when becoming visible without a live feed.
        if ((!AppConfig.bleSleepDataEnabled || !BleSleepManager.getInstance().isReceiving()) && !hidden) {
            resetProgress();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        hidden = false;
        if (!AppConfig.bleSleepDataEnabled || !BleSleepManager.getInstance().isReceiving()) {
            resetProgress();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        hidden = true;
    }


    @Override
    public void onDestroy() {
        BleSleepManager.getInstance().setSpectrumListener(null);
        // Removing queued messages stops a redraw that was sent just before destruction from
        // reaching progressView.
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void resetProgress() {
        progressView.setProgress(0, 0, 0, 0);
    }
}
