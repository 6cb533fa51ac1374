/*
 * Fetches the course list with a GET to SERVER_URL plus /appCost/getCourseList and shows it in a
 * list view. onCreate calls init, which wires the back button and calls initMyCourse; that opens a
 * loading dialog and sends the request with responseMyCourse as the callback. On a response with
 * code 200, each element of the data array becomes a CourseBean appended to listCourse, and the
 * adapter is set through runOnUiThread. An empty array shows an alert instead, and any other code
 * shows an error dialog with the server's code and message. Request failures and exceptions are
 * shown through AppUtils dialogs.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldatia.activity.R;
import com.eldatia.activity.adapter.CourseAdapter;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.CourseBean;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseActivity extends BaseActivity {
    private Activity mActivity;
    private ImageView iv_prev;
    private ListView lv_myCourse;
    /**
     * Created lazily in initMyCourse and only ever appended to by the success callback.
     */
    private List<CourseBean> listCourse;
    /**
     * Placeholder created in initMyCourse; the success loop replaces it with a fresh bean for
     * every course, so no two list entries share an object.
     */
    private CourseBean courseBean;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_my_course);
        mActivity = this;
        init();
    }

    private void init() {
        iv_prev = (ImageView) findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new TagClickListener() {
            @Override public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });
        lv_myCourse = (ListView) findViewById(R.id.lv_my_course);
        initMyCourse();
    }

    private void initMyCourse() {
        if (listCourse == null) {
            listCourse = new ArrayList<>();
        }
        if (courseBean == null) {
            courseBean = new CourseBean();
        }
        // Opened before the request and closed at the start of onSuccess.
        MyAlert.openDialogLoading(mActivity, true);
        // 获取课程列表
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL + "/appCost/getCourseList", responseMyCourse);
    }

    /**
     * Kept as a field so initMyCourse can pass the same callback instance to the request.
     */
    JsonCallback responseMyCourse = new JsonCallback() {
        public void onStart() {

        }

        @Override public void onSuccess(final JSONObject json) {
            MyAlert.openDialogLoading(mActivity, false);
            try {
                // Only code 200 counts as success; for example a response with code 500 goes to
                // showErrorDialog along with its message text.
                if (json != null && json.getInt("code") == 200) {
                    JSONArray jArray = json.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each element is cast to JSONObject and read with getString, getDouble
                        // and getInt, which throw JSONException on a missing key or wrong type;
                        // beans already added before the failing element stay in listCourse.
                        JSONObject obj = (JSONObject) jArray.get(i);
                        // each course gets its own bean
                        courseBean = new CourseBean();
                        courseBean.setTitle(obj.getString("courseTitle"));
                        courseBean.setDescribe(obj.getString("courseDesc"));
                        courseBean.setPrice(obj.getDouble("coursePrice"));
                        courseBean.setType(obj.getString("courseType"));
                        courseBean.setCreateDate(obj.getString("createTime"));
                        courseBean.setDetail(obj.getString("courseDetal"));
                        courseBean.setPeopleCount(obj.getInt("purchaseNum"));
                        listCourse.add(courseBean);
                    }
                    // A 200 response with an empty data array still lands here and shows the
                    // no-course alert rather than an empty list.
                    if (listCourse.size() != 0) {
                        final CourseAdapter adapter = new CourseAdapter(mActivity, listCourse);
                        // setAdapter is posted with runOnUiThread so the list view is touched on
                        // the main thread whichever thread runs onSuccess.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                lv_myCourse.setAdapter(adapter);
                            }
                        });
                    } else {
                        MyAlert.openAlertDialogMsg(mActivity, "暂无课程数据");
                    }
                } else {
                    AppUtils.getInstance().showErrorDialog(mActivity, json.getInt("code"), json.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.getInstance().showMessageDialog(mActivity, e.getMessage());
            }
        }

        // The error text is passed to showLoadingAlert, while onException shows it with
        // showMessageDialog.
        @Override public void onFailure(String errorInfo) {
            AppUtils.getInstance().showLoadingAlert(mActivity, errorInfo);
        }

        @Override public void onException(String exceptionInfo) {
            AppUtils.getInstance().showMessageDialog(mActivity, exceptionInfo);
        }
    };

}
