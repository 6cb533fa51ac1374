/*
 * Shows live sleep readings from BleSleepManager in four text views: a heart-rate value, a level
 * value, a float value and a posture label. initData registers the fragment as the manager's
 * DataListener. Each callback then formats its number into a String field and writes it to its
 * view. The hidden flag is set by onPause and by a false visibility hint, and cleared by onResume
 * and a true hint; while it is set, three of the callbacks skip their update. On resume or on
 * becoming visible, all four views return to "--" when BLE sleep data is off in AppConfig or the
 * manager is not receiving.
 */
package com.eldatia.activity.activity.sleep.sleepFragment;

import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.ble.DataListener;
import com.eldatia.activity.base.BaseFragment;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.config.AppConfig;

/**
 * Sleep data: heart rate, SpO2, forehead temp, posture.
 */
public class NewSleepDataFragment extends BaseFragment implements DataListener {

    private TextView heartRateView;
    private TextView oxygenView;
    private TextView foreheadTempView;
    /**
     * Despite its name, this view shows the posture label set in onCountData.
     */
    private TextView bodyTempView;

    private String heartRateText;
    private String oxygenText;
    private String tempText;
    private String postureText;

    /**
     * True while the fragment is paused or not visible to the user. While it is true, onIntData,
     * onLevelData and onFloatData return without touching any view.
     */
    private boolean hidden = false;


    @Override
    public int getLayoutId() { return R.layout.fragment_new_sleep_data; }


    @Override
    public void initView() {
        heartRateView = (TextView) findView(R.id.tv_heart_rate);
        oxygenView = (TextView) findView(R.id.tv_xueyang);
        foreheadTempView = (TextView) findView(R.id.tv_ewen);
        bodyTempView = (TextView) findView(R.id.tv_tiwei);
    }

    @Override
    public void initData() {
        // When no manager instance exists, nothing is registered and no readings arrive.
        if (BleSleepManager.getInstance() != null) {
            BleSleepManager.getInstance().setDataListener(NewSleepDataFragment.this);
        }
    }

    @Override
    public void onIntData(int value) {
        if (hidden) return;
        heartRateText = "" + value;
        // Zero is shown as "--": 72 shows "72", while 0 shows "--" even though heartRateText still
        // becomes "0".
        heartRateView.setText(value == 0 ? "--" : heartRateText);
    }

    @Override
    public void onLevelData(int value) {
        if (hidden) return;
        oxygenText = "" + value;
        // Uses the same zero rule as the heart rate: 97 shows "97" and 0 shows "--".
        oxygenView.setText(value == 0 ? "--" : oxygenText);
    }

    @Override
    public void onFloatData(float value) {
        if (hidden) return;
        tempText = "" + value;
        // There is no zero check here, so 0.0f shows "0.0" and 36.5f shows "36.5".
        foreheadTempView.setText(tempText);
    }

    @Override
    public void onCountData(int posture) {
        // Codes 1 to 7 each pick a fixed label. Any other code leaves postureText at its last
        // value, which is null before the first match. This callback runs whether or not hidden is
        // set.
        switch (posture) {
            case 1: postureText = "运动"; break;
            case 2: postureText = "俯卧"; break;
            case 3: postureText = "左侧卧"; break;
            case 4: postureText = "右侧卧"; break;
            case 5: postureText = "仰卧"; break;
            case 6: postureText = "倒立"; break;
            case 7: postureText = "直立"; break;
        }
        bodyTempView.setText(postureText);
    }

    @Override
    public void onPause() {
        super.onPause();
        hidden = true;
    }

    @Override
    public void onDestroy() {
        BleSleepManager.getInstance().setSleepDataSink(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        hidden = false;
        // Clears stale readings when no live data can be expected: BLE sleep data is off, or the
        // manager is not receiving.
        if (!AppConfig.bleSleepDataEnabled || !BleSleepManager.getInstance().isReceiving()) {
            resetViews();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        hidden = !isVisibleToUser;
        // Resets only when becoming visible. A false hint just sets hidden and leaves the views as
        // they are.
        if ((!AppConfig.bleSleepDataEnabled || !BleSleepManager.getInstance().isReceiving()) && !hidden) {
            resetViews();
        }
    }

    private void resetViews() {
        bodyTempView.setText("--");
        heartRateView.setText("--");
        oxygenView.setText("--");
        foreheadTempView.setText("--");
    }
}
