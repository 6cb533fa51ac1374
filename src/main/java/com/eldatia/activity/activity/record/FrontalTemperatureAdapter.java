/*
 * Binds a list of DayRecordFrontalTemperature records to RecyclerView rows built the same way as
 * the blood oxygen rows, with the same item_record_plus_data layout and the same five label ids.
 * The list passed in is kept by reference. onCreateViewHolder inflates the row and caches its
 * TextViews in FrontalTemperatureViewHolder, and onBindViewHolder casts that holder back and fills
 * in the name, current reading and max/min/avg.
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
import com.eldatia.activity.bean.DayRecordFrontalTemperature;

import java.util.List;

// 额温适配器
public class FrontalTemperatureAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list; size and rows are read from it on every call, so the caller must
     * notify the adapter after changing it.
     */
    List<DayRecordFrontalTemperature> records;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Safe cast: onCreateViewHolder returns only FrontalTemperatureViewHolder for every
        // viewType.
        bindItemViewHolder((FrontalTemperatureViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FrontalTemperatureAdapter(@NonNull Context context, @NonNull List<DayRecordFrontalTemperature> records) {
        this.records = records;
        this.context = context;
    }

    @NonNull
    public FrontalTemperatureViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_plus_data, parent, false);
        return new FrontalTemperatureViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull FrontalTemperatureViewHolder holder, int position) {
        DayRecordFrontalTemperature record =
                records.get(position);
        // Temperatures are doubles. A value of -1 (compared as -1.0) shows "--", and other values
        // go through string concatenation, so 36.5 prints as "36.5" and 37 prints as "37.0".
        double max = record.getFrontalTemperatureMax();
        double min = record.getFrontalTemperatureMin();
        double avg = record.getFrontalTemperatureAvg();
        holder.nameText.setText(record.getName());
        holder.valueText.setText(record.getFrontalTemperature());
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
        // The id is the position, so it shifts when earlier rows are added or removed.
        return position;
    }

    public static class FrontalTemperatureViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, valueText, maxText, minText, avgText;

        public FrontalTemperatureViewHolder(@NonNull View itemView) {
            super(itemView);
            // Label lookups happen once here rather than on each bind.
            nameText = itemView.findViewById(R.id.label_11);
            valueText = itemView.findViewById(R.id.label_22);
            maxText = itemView.findViewById(R.id.label_33);
            minText = itemView.findViewById(R.id.label_44);
            avgText = itemView.findViewById(R.id.label_55);
        }
    }
}
