/*
 * Turns horizontal swipes on RecyclerView rows into callbacks, with dragging disabled. The
 * listener, for example PushMessageAdapter, receives the adapter position of each swiped row.
 */
package com.eldatia.activity.activity.sleep.alarmClock.sleepremind;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeCallback extends ItemTouchHelper.Callback {
    private final OnItemSwipeListener swipeListener;

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // No drag directions; swipe toward start or end, so either horizontal direction dismisses
        // a row.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }


    @Override
    public boolean isItemViewSwipeEnabled() {
        return super.isItemViewSwipeEnabled();
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false refuses every move, as no drag flags are set.
        return false;
    }

    public SwipeCallback(OnItemSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is dropped; only the row's current adapter position reaches the
        // listener.
        swipeListener.onItemSwipe(viewHolder.getAdapterPosition());
    }

    public interface OnItemSwipeListener {
        void onItemSwipe(int pos);
    }
}
