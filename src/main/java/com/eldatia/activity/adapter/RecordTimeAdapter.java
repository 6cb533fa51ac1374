/*
 * Shows recording sessions as selectable cards in a RecyclerView, each with a 1-based label, a
 * duration, and start and end times split into date and time. Each record's isLast flag marks the
 * selected one, and binding shows the indicator for that record. A tap moves the flag to the
 * tapped record and reports its batch code to the listener given at construction.
 */
package com.eldatia.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.sleep.RecordTimeData;

import java.util.List;

public class RecordTimeAdapter extends RecyclerView.Adapter<RecordTimeAdapter.ViewHolder> {
    private Context context;
    private List<RecordTimeData> records;
    private RecordTimeAdapter.OnRecordSelectedListener listener;

    /**
     * Callback for a tap on a record, receiving that record's batch code.
     */
    public interface OnRecordSelectedListener {
        void onRecordSelected(String batchCode);
    }

    // 构造方法用于初始化成员变量
    public RecordTimeAdapter(Context context, List<RecordTimeData> records, OnRecordSelectedListener listener) {
        this.context = context;
        this.records = records;
        this.listener = listener;
    }

    //初始化
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the parent's layout params apply
        // and RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_time_data, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (records.get(position).isLast()){
            holder.selectView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the indicator's space, so selected and unselected
            // cards share one layout.
            holder.selectView.setVisibility(View.INVISIBLE);
        }
        holder.labelText.setText("记录 " + (position + 1));
        // The duration must be integer minute text; parseInt throws on anything else.
        int duration = Integer.parseInt(records.get(position).getDurationMinutes());
        // Under an hour shows minutes only, so 45 gives "45 分钟"; otherwise it shows hours and the
        // remaining minutes, so 135 gives "2小时15 分钟".
        holder.durationText.setText((duration < 60 ? duration : (duration / 60) + "小时" + (duration % 60)) + " 分钟");
        String beginTime = records.get(position).getBeginTime();
        // Times must have the form "date time" with a space between; the first part goes to the
        // date view and the second to the time view.
        String[] beginParts = beginTime.split(" ");
        holder.startDateText.setText(beginParts[0]);
        holder.startTimeText.setText(beginParts[1]);
        String[] endParts = records.get(position).getEndTime().split(" ");
        holder.endDateText.setText(endParts[0]);
        holder.endTimeText.setText(endParts[1]);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared before one is set, so after a tap exactly one record is
                // marked; the position captured at bind decides which.
                for (RecordTimeData item : records) {
                    item.setLast(false);
                }
                records.get(position).setLast(true);
                listener.onRecordSelected(records.get(position).getBatchCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout card;
        public final TextView labelText, durationText, startDateText, startTimeText, endDateText, endTimeText;
        public final View selectView;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            labelText = itemView.findViewById(R.id.label);
            durationText = itemView.findViewById(R.id.during);
            startDateText = itemView.findViewById(R.id.s_1);
            startTimeText = itemView.findViewById(R.id.s_2);
            endDateText = itemView.findViewById(R.id.e_1);
            endTimeText = itemView.findViewById(R.id.e_2);
            selectView = itemView.findViewById(R.id.select);
        }
    }
}
