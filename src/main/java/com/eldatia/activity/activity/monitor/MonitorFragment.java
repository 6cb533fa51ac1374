/*
 * Drives the live brain-state screen. A start/stop button opens or ends a BleSleepManager session,
 * and while one runs, the spectrum listener turns each reading into four percentages for the
 * ThreeProgress view and updates the signal label. The hidden flag is set from onPause, onResume
 * and setUserVisibleHint, and it makes the listener drop readings while the page is not shown.
 * Connection changes from ConnectStateListener and device notices from EventBus reset the screen
 * or show a delayed hint. Both registrations made in initView are undone in onDestroyView.
 */
package com.eldatia.activity.activity.monitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.MainActivity;
import com.eldatia.activity.activity.sleep.BluetoothConnectActivity;
import com.eldatia.activity.activity.sleep.sleepFragment.WaveStatusActivity;
import com.eldatia.activity.activity.sleep.sleepRealTimeData.SleepRealTimeActivity;
import com.eldatia.activity.base.BaseFragment;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.ConnectStateListener;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.view.DeleteAlertDialog;
import com.eldatia.activity.view.ThreeProgress;

import de.greenrobot.event.EventBus;

/**
 * 脑状态实时监测
 */
public class MonitorFragment extends BaseFragment implements ConnectStateListener {

  private TextView signalText;
  private ThreeProgress progressView;
  private TextView toggleButton;
  /**
   * Last percentages derived from the spectrum; each lies in 0 to 100 when the incoming values lie
   * in 0 to 1.
   */
  float stressPercent;
  float focusPercent;
  float relaxPercent;
  float restPercent;
  private MainActivity mainActivity;
  /**
   * True while the page is paused or is not the visible tab; the spectrum listener checks it so
   * that off-screen readings do not redraw views.
   */
  private boolean hidden = false;

  @Override
  public void initView() {
    // Paired with the unregister calls in onDestroyView; without them, events and connection
    // callbacks would reach a fragment whose views are gone.
    EventBus.getDefault().register(this);
    BleConnector.getInstance().addListener(this);
    mainActivity = (MainActivity) getActivity();
    progressView = (ThreeProgress) findView(R.id.tp);
    signalText = (TextView) findView(R.id.signal);
    findView(R.id.btn_nbfp).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Same three-part gate as the realtime button: the device is connected, a manager instance
        // exists, and a session was enabled by the start button.
        if ((AppConfig.bleConnected && BleSleepManager.getInstance() != null
            && BleSleepManager.getInstance().isEnabled())) {
          navigateTo(WaveStatusActivity.class);
        } else {
            MyAlert
                .showHintDialog(getActivity(), "提示", "请先开始监测");
        }
      }
    });
    findView(R.id.btn_realtime).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if ((AppConfig.bleConnected && BleSleepManager.getInstance() != null
            && BleSleepManager.getInstance().isEnabled())) {
          startActivity(new Intent(getActivity(), SleepRealTimeActivity.class));
        } else {
            MyAlert.showHintDialog(
                    getActivity(), "提示", "请先开始监测");
        }
      }
    });
    findView(R.id.img_inner).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!AppConfig.bleConnected) {
          // This phrase appears only in the label set whenever the device is not connected, so
          // tapping the centre opens pairing only in that state.
          if (signalText.getText().toString().contains("设备")) {
            AppUtils.getInstance().openActivity(getActivity(), BluetoothConnectActivity.class);
          }
        }
      }
    });
    toggleButton = (TextView) findView(R.id.btn);
    toggleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The idle label written when a session ends contains this character and the running label
        // does not, so the button's own text is the only record of whether a session is active.
        if (toggleButton.getText().toString().contains("开")) {
          if (AppConfig.bleConnected) {
            // Starts a session, selects mode 34 and marks it enabled, which the two page buttons
            // check. It then reattaches the listener, because ending a session through the dialog
            // detaches it.
            mainActivity.hideProtruding();
            toggleButton.setText("结    束");
            BleSleepManager.getInstance().startSession();
            BleSleepManager.getInstance().setMode(34);
            BleSleepManager.getInstance().setEnabled(true);
            BleSleepManager.getInstance().setSpectrumListener(dataListener);
          } else {
              MyAlert.openAlertDialogToBt(
                      getActivity(), "提示", "蓝牙未连接，请先连接蓝牙");
          }
        } else {
          // Stopping goes through a confirmation; if the user cancels, the session keeps running.
          showExitDialog(getActivity(), "退出脑状态检测", "您确定要退出吗?");
        }
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_new_sleep_indicator;
  }

  @Override
  public void initData() {
    // Attaches the listener during data setup, not only when the start button is pressed.
    BleSleepManager.getInstance().setSpectrumListener(dataListener);

  }

  private BleSleepManager.SpectrumListener dataListener = new BleSleepManager.SpectrumListener() {
    @Override
    public void onSpectrum(float[] spectrum) {
      // While hidden, views are not touched and the four fields keep their last values.
      if (hidden) {
        return;
      }
      // isRunning decides only the label text and colour; the percentages below are drawn either
      // way.
      if (BleSleepManager.getInstance().isRunning()) {
        signalText.setText("信号正常");
        signalText.setTextColor(0xff50baff);
      } else {
        signalText.setText("信号异常");
        signalText.setTextColor(0xffc79c26);
      }
      focusPercent = spectrum[0] * 100;
      relaxPercent = spectrum[1] * 100;
      stressPercent = spectrum[2] * 100;
      // Rest is the remainder of focus alone, not of all three values. For example, spectrum[0] =
      // 0.3 gives focus 30 and rest 70, while focus 0 gives rest 0 rather than 100.
      restPercent = focusPercent > 0f ? 100 - focusPercent : 0f;
      progressView.setProgress(stressPercent, focusPercent, relaxPercent, restPercent);
    }
  };

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    hidden = !isVisibleToUser;
    // Four outcomes. Not connected resets the ring and shows the connect prompt. Connected but not
    // receiving resets it and shows the amber label. Receiving and running shows the blue label.
    // Receiving but not running leaves the label unchanged.
    if (!hidden) {
      if (!AppConfig.bleConnected) {
        resetProgress();
        signalText.setText("连接设备");
        signalText.setTextColor(getResources().getColor(R.color.normal_blue));
      } else {
        if (!BleSleepManager.getInstance().isReceiving()) {
          resetProgress();
          signalText.setText("信号异常");
          signalText.setTextColor(Color.parseColor("#c79c26"));
        } else if (BleSleepManager.getInstance().isRunning()) {
          signalText.setText("信号正常");
          signalText.setTextColor(getResources().getColor(R.color.normal_blue));
        }
      }
    }
  }

  /** Shows the connection and signal state again, as when the page becomes visible. */
  public void refreshState() {
    // While hidden this passes false, so it only keeps hidden set and draws nothing; while visible
    // it repeats the visibility refresh.
    setUserVisibleHint(!hidden);
  }

  @Override
  public void onMonitorStart() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Treats the page as visible whenever the fragment resumes, whether or not it is the selected
    // tab.
    hidden = false;
    if (!AppConfig.bleConnected) {
      resetProgress();
      signalText.setText("连接设备");
      signalText.setTextColor(getResources().getColor(R.color.normal_blue));
    } else {
      if (!BleSleepManager.getInstance().isReceiving()) {
        resetProgress();
        signalText.setText("信号异常");
        signalText.setTextColor(Color.parseColor("#c79c26"));
      } else if (BleSleepManager.getInstance().isRunning()) {
        signalText.setText("信号正常");
        signalText.setTextColor(getResources().getColor(R.color.normal_blue));
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    hidden = true;
  }

  private void resetProgress() {
    progressView.setProgress(0, 0, 0, 0);
  }

  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    BleConnector.getInstance().removeListener(this);
    super.onDestroyView();
  }

  @Override
  public void onStateChanged(boolean b) {
    // Any connection-state change ends an enabled session and returns the screen to its idle,
    // not-connected state.
    if (BleSleepManager.getInstance().isEnabled()) {
      BleSleepManager.getInstance().stopSession();
    }
    // The session is stopped even when the fragment is detached; only the view updates need
    // isAdded.
    if (isAdded()) {
      resetProgress();
      mainActivity.showProtruding();
      toggleButton.setText("开    始");
      signalText.setText("连接设备");
      signalText.setTextColor(getResources().getColor(R.color.normal_blue));
    }
  }

  /**
   * 退出脑状态检测确认对话框
   */
  private void showExitDialog(Context context, String titlestr,
                                 String str) {
    final DeleteAlertDialog dialog = new DeleteAlertDialog(
            context);
    //设置标题
    if (titlestr != null && !titlestr.isEmpty()) {
      dialog.setTitle(titlestr);
    }
    dialog.setMessage(str);
    //确定
    dialog.setYesButton("确定", new DeleteAlertDialog.YesListener() {

      @Override
      public void onYes() {
        // The listener is detached here and the ring is cleared; the start button attaches the
        // listener again.
        BleSleepManager.getInstance().stopSession();
        mainActivity.showProtruding();
        toggleButton.setText("开    始");
        dialog.dismiss();
        BleSleepManager.getInstance().setSpectrumListener(null);
        resetProgress();
        // A device that is still connected but idle gets the amber label rather than the connect
        // prompt.
        if (AppConfig.bleConnected) {
          signalText.setText("信号异常");
          signalText.setTextColor(Color.parseColor("#c79c26"));
        } else {
          signalText.setText("连接设备");
          signalText.setTextColor(getResources().getColor(R.color.normal_blue));
        }
      }
    });

    //取消
    dialog.setNoButton("取消", new DeleteAlertDialog.NoListener() {
      @Override
      public void onNo() {
        dialog.dismiss();
      }
    });
    dialog.show();
  }


  /**
   * EventBus delivers this on the main thread; the hint appears 800 ms later without holding the
   * UI. Strings other than these two are ignored.
   */
  public void onEventMainThread(String str) {
    if ("device_closed".equals(str)) {
      showHintLater("爱思睡眠仪已关机！");
    } else if ("device_lowpower".equals(str)) {
      showHintLater("设备电量低请充电!");
    }
  }

  private void showHintLater(final String message) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // The fragment may be detached during the delay, and getActivity would then return null,
        // leaving no activity to host the dialog.
        if (isAdded()) {
          MyAlert.showHintDialog(getActivity(), "提示", message);
        }
      }
    }, 800);
  }

}
