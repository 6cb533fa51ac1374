/*
 * Binds course beans into list rows showing title, description, type, price and learner count, and
 * opens CourseActivity for the tapped course. Views are cached in a ViewHolder stored on each
 * row's tag. Every bind replaces the row's click listener, so the listener always refers to the
 * course now at that position.
 */
package com.eldatia.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.home.CourseActivity;
import com.eldatia.activity.bean.CourseBean;
import com.eldatia.activity.util.callback.TagClickListener;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    private Activity activity;
    private List<CourseBean> courses;

    public CourseAdapter(Activity activity, List<CourseBean> list) {
        this.activity = activity;
        this.courses = list;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int i) {
        return courses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means no recycled row is available, so the row is inflated and its children
        // are looked up once; otherwise the holder stored in the tag is reused.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.home_course_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.describeText = (TextView) view.findViewById(R.id.tv_describe);
            viewHolder.typeText = (TextView) view.findViewById(R.id.tv_course_type);
            viewHolder.priceText = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.learnText = (TextView) view.findViewById(R.id.tv_to_learn);
            viewHolder.peopleCountText = (TextView) view.findViewById(R.id.tv_people_count);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final CourseBean course = courses.get(position);
        viewHolder.titleText.setText(course.getTitle());
        viewHolder.describeText.setText(course.getDescribe());
        viewHolder.typeText.setText(course.getType());
        // The yuan suffix follows the number; for example, a price of 99 shows "99元".
        viewHolder.priceText.setText(course.getPrice() + "元");
        // A comma-separated tag string (action, page, label plus title) is set before the
        // listener, which calls TagClickListener.onClick first through super.
        viewHolder.learnText.setTag("skip,课程,进入学习" + course.getTitle());
        viewHolder.learnText.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                Intent courseIntent = new Intent();
                courseIntent.setClass(activity, CourseActivity.class);
                // CourseActivity receives the course only through these two string extras,
                // courseName and courseDetail; the bean itself is not passed.
                courseIntent.putExtra("courseName",course.getTitle());
                courseIntent.putExtra("courseDetail",course.getDetail());
                activity.startActivity(courseIntent);
            }
        });
        // Appending "" turns the count into text; an int passed straight to setText would be
        // looked up as a string resource id.
        viewHolder.peopleCountText.setText(course.getPeopleCount() + "");
        return view;
    }


    /**
     * Holds the six text views of one row.
     */
    class ViewHolder {
        TextView titleText;
        TextView describeText;
        TextView typeText;
        TextView priceText;
        TextView learnText;
        TextView peopleCountText;
    }

}
