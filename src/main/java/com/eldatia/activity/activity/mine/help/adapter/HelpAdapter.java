/*
 * Works on the caller's list in place. Rows of type 0 are titles with a click listener; rows of
 * any other type show content. A click toggles the title's id in the static HelpCache. Then it
 * either inserts a new answer row right after the title and reports that position to the listener,
 * or removes the answer row that follows.
 */
package com.eldatia.activity.activity.mine.help.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.mine.help.model.HelpCache;
import com.eldatia.activity.activity.mine.help.model.HelpItem;

import java.util.List;

/** Expandable FAQ list: tapping a title inserts its answer below it, tapping again removes it. */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.Holder> {

    public interface OnPositionSelectListener {
        void onPositionSelect(int position);
    }

    private final Context context;
    private final List<HelpItem> items;
    private OnPositionSelectListener listener;

    public HelpAdapter(Context context, List<HelpItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnPositionSelectListener(OnPositionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) { return items.get(position).getType(); }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the title layout and every other type the content layout, matching the split
        // in onBindViewHolder.
        int layout = viewType == 0 ? R.layout.item_help_title : R.layout.item_help_content;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        HelpItem item = items.get(position);
        if (item.getType() != 0) {
            holder.text.setText(item.getContent());
            // Answer rows take no clicks.
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.text.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because insertions and removals above this
                // row shift it after binding.
                toggle(holder.getAdapterPosition());
            }
        });
    }

    private void toggle(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        HelpItem title = items.get(position);
        // The open state comes from HelpCache, keyed by id, not from the list itself, so it
        // outlives this adapter.
        boolean open = !HelpCache.isExpanded(title.getId());
        HelpCache.setExpanded(title.getId(), open);
        if (open) {
            // The answer copies the title's id and content and links back to the title through
            // item; the collapse branch checks that link.
            HelpItem answer = new HelpItem();
            answer.setId(title.getId());
            answer.setType(1);
            answer.setContent(title.getContent());
            answer.setItem(title);
            items.add(position + 1, answer);
            notifyItemInserted(position + 1);
            if (listener != null) listener.onPositionSelect(position + 1);
        } else if (position + 1 < items.size() && items.get(position + 1).getItem() == title
                && items.get(position + 1).getType() == 1) {
            // Reached only when the next row is an answer whose item is this same title object;
            // otherwise the cache is marked closed but no row is removed.
            items.remove(position + 1);
            notifyItemRemoved(position + 1);
        }
    }

    @Override
    public int getItemCount() { return items.size(); }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            // The root view of both row layouts must be a TextView, or this cast throws.
            text = (TextView) itemView;
        }
    }
}
