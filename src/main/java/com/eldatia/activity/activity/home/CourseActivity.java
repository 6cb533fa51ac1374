/*
 * Displays a course name and its detail, passed as the intent extras "courseName" and
 * "courseDetail", in two text views.
 */
package com.eldatia.activity.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;

public class CourseActivity extends BaseActivity{
    private Activity activity;
    private TextView nameView;
    private TextView detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_course_read);

        activity = this;
        initViews();
    }

    private void initViews(){
        nameView = (TextView)findViewById(R.id.tv_course_name);
        detailView = (TextView)findViewById(R.id.tv_course_detail);

        // Called only after both views are found, because it writes to them. A missing extra gives
        // null, which setText shows as empty text.
        showCourse();
    }

    private void showCourse(){
        Intent intent = getIntent();
        String courseName = intent.getStringExtra("courseName");
        String courseDetail = intent.getStringExtra("courseDetail");

        nameView.setText(courseName);
        detailView.setText(courseDetail);
    }
}
