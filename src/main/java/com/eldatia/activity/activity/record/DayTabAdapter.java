/*
 * Supplies day-summary cells from SleepIndexItem entries to an AdapterView. Each cell shows a
 * name, a content value and a status, with left or right divider visibility chosen by position.
 * Views are recycled through convertView, with a holder stored in the view's tag so lookups happen
 * only on inflation.
 */
package com.eldatia.activity.activity.record;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatia.activity.R;

import java.util.ArrayList;

public class DayTabAdapter extends BaseAdapter {

    private ArrayList<SleepIndexItem> items;
    private Context context;

    public DayTabAdapter(Context context, ArrayList<SleepIndexItem> list) {
        this.context = context;
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView already carries its holder in its tag, so only newly inflated
        // views pay for the findViewById calls.
        DayTabViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_vp_day, null);
            holder = new DayTabViewHolder();
            holder.nameView = convertView.findViewById(R.id.name);
            holder.contentView = convertView.findViewById(R.id.con);
            holder.statusView = convertView.findViewById(R.id.status);
            holder.leftDivider = convertView.findViewById(R.id.l_div);
            holder.rightDivider = convertView.findViewById(R.id.r_div);
            convertView.setTag(holder);

        } else {
            holder = (DayTabViewHolder) convertView.getTag();
        }

        // Positions 4 and 5 show no divider. Other even positions show only the left divider and
        // odd ones only the right, e.g. 2 gives left and 3 gives right. Every branch sets both
        // dividers because a recycled view keeps its old visibility.
        if (position == 4 || position == 5) {
            holder.leftDivider.setVisibility(View.GONE);
            holder.rightDivider.setVisibility(View.GONE);

        } else {
            if (position % 2 == 0) {
                holder.leftDivider.setVisibility(View.VISIBLE);
                holder.rightDivider.setVisibility(View.GONE);
            } else {
                holder.leftDivider.setVisibility(View.GONE);
                holder.rightDivider.setVisibility(View.VISIBLE);
            }
        }

        holder.nameView.setText(items.get(position).name);
        // Non-empty content shows its value and the status. Null or empty content shows "--" and
        // makes the status INVISIBLE, which keeps its space in the layout.
        if (items.get(position).content != null && !"".equals(items.get(position).content)) {
            holder.contentView.setText(items.get(position).content);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(items.get(position).status);
        } else {
            holder.contentView.setText("--");
            holder.statusView.setVisibility(View.INVISIBLE);
        }

        // The first cell, when its name contains "总记录时长", removes the status with GONE. This runs
        // after the branch above, so it overrides it.
        if (position == 0 && items.get(position).name.contains("总记录时长")) {
            holder.statusView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /*日数据tab适配器的ViewHolder*/
    class DayTabViewHolder {
        TextView nameView;
        TextView contentView;
        TextView statusView;
        View leftDivider;
        View rightDivider;
    }
}
