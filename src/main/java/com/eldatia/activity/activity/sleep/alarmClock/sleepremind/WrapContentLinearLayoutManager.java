/*
 * Wraps the standard linear layout pass in a catch for IndexOutOfBoundsException, logging the
 * message and dropping that pass instead of letting it crash the app.
 */
package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/** LinearLayoutManager that survives a layout pass racing a change of the message list. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only this exception type is caught; any other exception from the layout pass still
            // propagates.
            Log.w("WrapContentLLM", "layout skipped: " + e.getMessage());
        }
    }
}
