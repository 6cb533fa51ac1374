/*
 * Shows per-day heart-rate records in a RecyclerView, one five-label row per record.
 * onCreateViewHolder and onBindViewHolder only delegate to the public createHolder and bindHolder,
 * which do the real work. The constructor stores the caller's list reference, so a caller that
 * changes that list must notify the adapter itself.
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
import com.eldatia.activity.bean.DayRecordHeartRate;

import java.util.List;

/*心率记录列表适配器*/
public class DayRecordHeartRateAdapter extends RecyclerView.Adapter<DayRecordHeartRateAdapter.HeartRateViewHolder> {
    private final Context context;
    List<DayRecordHeartRate> records;

    public DayRecordHeartRateAdapter(@NonNull Context context, @NonNull List<DayRecordHeartRate> list) {
        this.records = list;
        this.context = context;
    }

    @NonNull
    @Override
    public HeartRateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    @Override
    public long getItemId(int position) {
        // The item id is the position itself, so a row's id changes when rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull HeartRateViewHolder holder, int position) {
        bindHolder(holder, position);
    }


    @NonNull
    public HeartRateViewHolder createHolder(@NonNull ViewGroup parent, int i) {
        // Passing attachToRoot false lets RecyclerView attach the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_plus_data, parent, false);
        return new HeartRateViewHolder(view);

    }

    public void bindHolder(@NonNull HeartRateViewHolder holder, int position) {
        DayRecordHeartRate record = records.get(position);
        // A value of -1 is shown as "--"; any other value appears as its number, e.g. max 88 shows
        // "88".
        int max = record.getHeartRateMax();
        int min = record.getHeartRateMin();
        int avg = record.getHeartRateAvg();
        
        holder.nameView.setText(record.getName());
        holder.heartRateView.setText(record.getHeartRate());
        // Appending "" turns the int into a String, so setText(CharSequence) is called rather than
        // setText(int), which would treat the number as a string resource id.
        holder.maxView.setText(max == -1 ? "--" : max + "");
        holder.minView.setText(min == -1 ? "--" : min + "");
        holder.avgView.setText(avg == -1 ? "--" : avg + "");
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class HeartRateViewHolder extends RecyclerView.ViewHolder {

        TextView avgView;
        TextView minView;
        TextView maxView;
        TextView heartRateView;
        TextView nameView;

        public HeartRateViewHolder(@NonNull View itemView) {
            super(itemView);
            // The five labels are looked up once per holder, so later binds of a recycled row skip
            // findViewById.
            nameView = itemView.findViewById(R.id.label_11);
            heartRateView = itemView.findViewById(R.id.label_22);
            maxView = itemView.findViewById(R.id.label_33);
            minView = itemView.findViewById(R.id.label_44);
            avgView = itemView.findViewById(R.id.label_55);
        }
    }

}
