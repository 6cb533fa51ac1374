/*
 * Full-screen alarm wake-up screen. It shows over the lock screen, turns the display on and keeps
 * it on, and plays an animated GIF. Tapping stop sends AlarmReceiver a broadcast carrying IS_CLOSE
 * true and then closes the screen.
 */
package com.eldatia.activity.activity.sleep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.broadcast.AlarmReceiver;
import com.eldatia.activity.util.callback.TagClickListener;

public class AlarmAwakeActivity extends BaseActivity {
    private GifView gifView;
    private TextView stopView;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //点亮屏幕

        Window window = this.getWindow();
        // The window flags are added before setContentView. Together they let the window show over
        // the lock screen, wake the display, keep it on while visible, and ask to dismiss a
        // non-secure keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_sleep_alarm_awake);
        // The activity reference is kept so the anonymous click listener can build the explicit
        // Intent.
        activity = this;
        initViews();
    }

    private void initViews() {
        gifView = findViewById(R.id.gv_awake);
        gifView.setGifImage(R.mipmap.gf_awake);
        gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);

        stopView = findViewById(R.id.tv_alarm_stop);
        stopView.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // The explicit Intent targets AlarmReceiver directly, and the IS_CLOSE extra tells
                // it this broadcast is a close request.
                Intent intent = new Intent(activity, AlarmReceiver.class);
                intent.putExtra("IS_CLOSE", true);
                sendBroadcast(intent);
                // The screen finishes right after the broadcast is sent, so only one tap is
                // needed.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GIF view's animation and drawing cache are released when the activity is destroyed.
        gifView.clearAnimation();
        gifView.destroyDrawingCache();
    }
}
