/*
 * Shows the ring tunes in a RecyclerView where exactly one row carries the selected mark.
 * selectedPosition starts at 0, so the first tune is marked until the user taps another. Binding
 * the marked row writes its name and path into the RingSelectItem singleton, so the shared choice
 * is updated as a side effect of binding. A tap on a row's mark moves selectedPosition and asks
 * the RecyclerView to re-bind both the new row and the old one.
 */
package com.eldatia.activity.activity.sleep.alarmClock.intelligenceclock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.eldatia.activity.R;
import com.eldatia.activity.bean.RingMusicBean;
import com.eldatia.activity.bean.RingSelectItem;

import java.util.List;

public class RingSelectAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Index into ringMusicList of the marked row; the click listener rewrites it and bindItem
     * compares every row against it.
     */
    int selectedPosition = 0;
    List<RingMusicBean> ringMusicList;
    private String selectedName;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int postion) {
        // The cast holds because inflateViewHolder is the only creator and returns RingViewHolder.
        bindItem((RingViewHolder) holder, postion);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int postion) {
        RecyclerView.ViewHolder v = inflateViewHolder(parent, postion);
        return v;

    }

    public RingSelectAdapter(Context context, List<RingMusicBean> ringMusicList, String title) {
        this.context = context;
        this.ringMusicList = ringMusicList;
        this.selectedName = title;
    }


    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    @NonNull
    public RingViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewype) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_ring_select, parent, false);
        return new RingViewHolder(v);
    }

    public void bindItem(@NonNull RingViewHolder holder, int position) {
        // Final copy of the bind-time position, captured by the click listener below.
        final int POS = position;
        final RingMusicBean music = ringMusicList.get(POS);
        holder.nameView.setText(music.getMusicName());
        //当前项为选中项时显示选中标记并记录所选铃声，否则显示未选中标记
        if (selectedPosition == POS) {
            holder.markView.setImageResource(R.mipmap.ic_ring_mark);
            // The singleton only changes when the selected row is bound, which is why the click
            // handler re-binds the new row.
            RingSelectItem.getInstance().setName(music.getMusicName());
            RingSelectItem.getInstance().setUrl(music.getMusicPath());
        } else {
            holder.markView.setImageResource(R.mipmap.ic_ring_mark_false);
        }

        holder.markView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remember the old selection so its mark can be cleared after the new one is set.
                int tempPosition = selectedPosition;
                selectedPosition = POS;
                setSelectedName(music.getMusicName());
                notifyItemChanged(selectedPosition);//刷新当前点击项
                if (tempPosition >= 0) {
                    notifyItemChanged(tempPosition);//刷新上一次点击项。
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return ringMusicList.size();
    }

    public class RingViewHolder extends RecyclerView.ViewHolder {

        TextView  nameView;
        ImageView markView;
        CircleProgressBar progressBar;

        public RingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.ring_list_display_name);
            markView = itemView.findViewById(R.id.ring_list_select_mark);
            progressBar = itemView.findViewById(R.id.iv_ring_progress_bar);


        }
    }
}
