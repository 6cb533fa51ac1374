/*
 * Lists per-day SP records in a RecyclerView, one row per record showing a name and a time. The
 * framework overrides delegate to the public createHolder and bindHolder. The caller's list is
 * kept by reference and read on every bind and count, so changes to it need a notify call.
 */
package com.eldatia.activity.activity.record;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.bean.DayRecordSP;

import java.util.List;

/*日记录 SP 数据列表适配器*/
public class DayRecordSpAdapter extends RecyclerView.Adapter<DayRecordSpAdapter.SpViewHolder> {
    private final Context context;
    List<DayRecordSP> records;

    public DayRecordSpAdapter(@NonNull Context context, @NonNull List<DayRecordSP> list) {
        this.records = list;
        this.context = context;
    }

    @NonNull
    @Override
    public SpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when earlier rows are added or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull SpViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    @NonNull
    public SpViewHolder createHolder(@NonNull ViewGroup parent, int i) {
        // Each row is inflated from the SP row layout, with the parent giving layout params but
        // not attaching the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_plus_data_sp, parent, false);
        return new SpViewHolder(view);

    }

    public void bindHolder(@NonNull SpViewHolder holder, int position) {
        DayRecordSP record = records.get(position);
        holder.nameView.setText(record.getName());
        String time = record.getTime();
        // A null or empty time shows "--", so the time cell is never left blank.
        holder.timeView.setText(time == null || "".equals(time) ? "--" : time);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class SpViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView nameView;

        public SpViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are looked up once and then reused each time the holder is rebound.
            nameView = itemView.findViewById(R.id.label_11);
            timeView = itemView.findViewById(R.id.label_22);
        }
    }

}
