/*
 * Fills a RecyclerView with one row per DayRecordBloodOxygen in the list passed to the
 * constructor, which the adapter keeps by reference. onCreateViewHolder inflates
 * item_record_plus_data and BloodOxygenViewHolder looks up its five TextViews once.
 * onBindViewHolder casts the recycled holder back to that type and writes the record's name,
 * reading and max/min/avg into it.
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
import com.eldatia.activity.bean.DayRecordBloodOxygen;

import java.util.List;

// 血氧适配器
public class BloodOxygenAdapter extends RecyclerView.Adapter {
    /**
     * The caller's own list: getItemCount and bindItemViewHolder read it directly, so the caller
     * must notify the adapter after changing it.
     */
    List<DayRecordBloodOxygen> records;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only BloodOxygenViewHolder, whatever
        // the viewType.
        bindItemViewHolder((BloodOxygenViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BloodOxygenAdapter(@NonNull Context context, @NonNull List<DayRecordBloodOxygen> records) {
        this.records = records;
        this.context = context;
    }

    @NonNull
    public BloodOxygenViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_plus_data, parent, false);
        return new BloodOxygenViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull BloodOxygenViewHolder holder, int position) {
        DayRecordBloodOxygen record =
                records.get(position);
        // A value of -1 marks a missing figure and is shown as "--"; any other value is shown as
        // its decimal text, so 97 becomes "97".
        int max = record.getBloodOxygenMax();
        int min = record.getBloodOxygenMin();
        int avg = record.getBloodOxygenAvg();
        holder.nameText.setText(record.getName());
        holder.valueText.setText(record.getBloodOxygen());
        holder.maxText.setText(max == -1 ? "--" : ("" + max));
        holder.minText.setText(min == -1 ? "--" : ("" + min));
        holder.avgText.setText(avg == -1 ? "--" : ("" + avg));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when rows are inserted or removed
        // before it.
        return position;
    }

    public static class BloodOxygenViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, valueText, maxText, minText, avgText;

        public BloodOxygenViewHolder(@NonNull View itemView) {
            super(itemView);
            // The five labels of item_record_plus_data, found once per holder and reused on every
            // bind.
            nameText = itemView.findViewById(R.id.label_11);
            valueText = itemView.findViewById(R.id.label_22);
            maxText = itemView.findViewById(R.id.label_33);
            minText = itemView.findViewById(R.id.label_44);
            avgText = itemView.findViewById(R.id.label_55);
        }
    }
}
