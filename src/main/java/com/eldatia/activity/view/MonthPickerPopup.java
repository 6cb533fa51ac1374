/*
 * Full-width popup with a twelve-cell grid of months. It labels the current month 本月, greys later
 * months of the current year and circles the selected one. The constructor records the selected
 * month and year from the given date, along with today's month and year. An inline adapter then
 * draws each cell from those fields. Clicking an allowed cell reports its index to the listener,
 * stores it as selectedMonth and redraws the grid.
 */
package com.eldatia.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldatia.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 月份选择对话框
 */

public class MonthPickerPopup extends PopupWindow {
    private GridView monthGrid;
    private int selectedMonth,currentMonth,year,currentYear = 0;
    private List<String> months;
    public MonthPickerPopup(final Context context, Date date, final MonthSelectListener listener) {
        super(context);
        final View popView = LayoutInflater.from(context).inflate(R.layout.pop_month, null);

        this.setContentView(popView);

        // Month indexes are 0-based and match grid positions, so position 0 is labelled 1月 and a
        // selectedMonth of 11 circles 12月.
        selectedMonth = (date.getMonth());
        year = (date.getYear());
        months = new ArrayList<String>();
        currentMonth = new Date().getMonth();
        currentYear = new Date().getYear() + 1900;

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);

        monthGrid = (GridView)popView.findViewById(R.id.gv);

        monthGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The grid always has twelve cells, whatever the months list holds.
                return 12;
            }

            @Override
            public Object getItem(int position) {
                return months.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = View.inflate(context, R.layout.item_month,null);
                TextView tv=(TextView)v.findViewById(R.id.tv);
                tv.setText((position + 1) + "月");
                // These checks only apply when year equals currentYear. With currentMonth 4,
                // position 4 reads 本月 and positions 5 to 11 are greyed.
                if (year == currentYear && position == currentMonth){
                    tv.setText("本月");
                }
                if (year == currentYear && position > currentMonth){
                    tv.setTextColor(Color.parseColor("#738A9A"));
                }
                if (position == selectedMonth) {
                    tv.setBackgroundResource(R.drawable.circle_select);
                }
                return v;
            }
        });

        monthGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the same rule as the grey cells: later months of the current year are
                // ignored, so the listener never receives them.
                if (year == currentYear && position > currentMonth){
                    return;
                }

                // The listener runs before selectedMonth changes and the grid is refreshed, so the
                // circle moves only after the callback returns.
                listener.onMonthSelected(position);
                selectedMonth = position;
                ((BaseAdapter)monthGrid.getAdapter()).notifyDataSetChanged();
            }
        });

        popView.findViewById(R.id.div2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthPickerPopup.this.dismiss();
            }
        });
    }

    /**
     * These setters only store the value; the grid shows it the next time its cells are redrawn.
     */
    public void setSelectedMonth(int selectedMonth){
        this.selectedMonth = selectedMonth;
    }

    public void setYear(int year){
        this.year = year;
    }

    /**
     * Every call also dismisses the popup, the constructor's call included.
     */
    public void setOutsideTouchable(boolean touchable) {
        super.setOutsideTouchable(touchable);
        dismiss();
    }
    /**
     * 被选中月份的回调
     */
    public interface MonthSelectListener{
        void onMonthSelected(int month);
    }
}
