/*
 * TextView that animates one to three dots on a repeating delayed runnable while started. The
 * runnable re-posts itself each period until stop removes it, and detaching from the window also
 * stops it.
 */
package com.eldatia.activity.view.dotsView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** "Waiting" dots: while started, shows one, two, three dots in turn. */
public class DotsTextView extends TextView {
    /**
     * Delay between frames; a full cycle of one, two and three dots takes three periods.
     */
    private static final long PERIOD = 400;
    private int count;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Cycles 1, 2, 3, 1: from 3 it goes 3 % 3 + 1 = 1, and the first tick from 0 gives 1.
            count = count % 3 + 1;
            setText("...".substring(0, count));
            postDelayed(this, PERIOD);
        }
    };

    public DotsTextView(Context context) {
        super(context);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Without this guard, a second start would queue a second loop and double the frame rate.
        if (running) return;
        running = true;
        post(tick);
    }

    public void stop() {
        running = false;
        // count is kept, so a restart continues from the last dot count.
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the self-posting runnable does not outlive the view.
        stop();
        super.onDetachedFromWindow();
    }
}
