/*
 * A button that, after startTiming(), shows the number of intervals left followed by 秒 and stays
 * disabled until the countdown ends, then shows the configured finish text. The inner CountDown
 * sets the text and enabled state through the button's own setters. When the button is detached,
 * the countdown is cancelled and onFinish is run by hand so the button is left enabled.
 */
package com.eldatia.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.eldatia.activity.R;

@SuppressLint("AppCompatCustomView")
public class TimingButton extends Button {

    private int durationMillis;
    private int intervalMillis;
    private String finishText;
    private CountDown countDown;

    public TimingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimingButton);
        // Defaults are a 60000 ms countdown ticking every 1000 ms. finishText is null when its
        // attribute is absent.
        durationMillis = a.getInteger(R.styleable.TimingButton_tbTotalTime, 60000);
        intervalMillis = a.getInteger(R.styleable.TimingButton_tbInterval, 1000);
        finishText = a.getString(R.styleable.TimingButton_tbFinishText);
        // Set after super has applied the XML attributes, so it replaces any background given in
        // the layout.
        setBackgroundResource(R.drawable.login_btn_sel_auth_code);
        a.recycle();
    }

    /**
     * Each call starts a new timer and cancels the previous one. The timer is cancelled when the
     * button is detached from its window.
     */
    public void startTiming() {
        if (countDown != null) {
            countDown.cancel();
        }
        countDown = new CountDown(durationMillis, intervalMillis);
        countDown.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countDown != null) {
            countDown.cancel();
            // cancel() does not call onFinish, so it is called here to restore the enabled state
            // and the finish text.
            countDown.onFinish();
            countDown = null;
        }
        super.onDetachedFromWindow();
    }

    public class CountDown extends CountDownTimer {

        /**
         * A long that shadows the outer field and serves only as the divisor in onTick.
         */
        private long intervalMillis;

        public CountDown(long millisInFuture, long intervalMillis) {
            super(millisInFuture, intervalMillis);
            this.intervalMillis = intervalMillis;
        }

        @Override
        public void onFinish() {
            setText(finishText);
            setEnabled(true);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            setEnabled(false);
            // Integer division: 59,400 ms left with a 1000 ms interval shows 59.
            setText(millisUntilFinished / intervalMillis + "秒");
        }
    }

}
