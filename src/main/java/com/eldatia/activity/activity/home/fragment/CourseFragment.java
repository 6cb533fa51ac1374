/*
 * Loads the purchasable courses from the server into a ListView, once the page is visible to the
 * user. refreshNeed starts a single load. loadCourseData shows a loading dialog, fetches the list,
 * maps each JSON item into a CourseBean and hands the gathered list to a CourseAdapter.
 * mHaveLoadData, mLoadDataFinished and mActivity come from BaseFragment; the first two record that
 * loading was started and that the list was bound.
 */
package com.eldatia.activity.activity.home.fragment;

import android.widget.ListView;
import android.widget.ScrollView;

import com.eldatia.activity.R;
import com.eldatia.activity.adapter.CourseAdapter;
import com.eldatia.activity.bean.CourseBean;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseFragment extends BaseFragment{

    private ScrollView scrollView;
    private ListView listView;

    private boolean isFirstLoad = true;

    private List<CourseBean> courseList = new ArrayList<>();

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.lv_course);
        scrollView = (ScrollView) findViewById(R.id.sv_course);
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_home_course;
    }

    /** A page whose visibility hint came before its view was made loads here. */
    @Override
    public void refreshNeed() {
        // mHaveLoadData is set right after the load starts, so later calls do nothing whether or
        // not that request succeeds.
        if(!mHaveLoadData&&getUserVisibleHint()){
            loadDataStart();
            mHaveLoadData=true;
        }
    }

    @Override
    public void loadDataStart() {
        loadCourseData();
    }

    private void loadCourseData(){
        MyAlert.openDialogLoading(mActivity,true);
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL_1 + "/appCost/purchaseCourse", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                MyAlert.openDialogLoading(mActivity,false);
                try {
                    JSONArray array = object.getJSONArray("data");

                    // Each item needs all seven keys. The org.json getters throw JSONException on
                    // a missing or unconvertible value; that jumps to the catch, which shows the
                    // message and sets no adapter.
                    for(int i=0;i<array.length();i++){
                        JSONObject course = (JSONObject) array.get(i);
                        CourseBean courseBean = new CourseBean();
                        courseBean.setTitle(course.getString("courseTitle"));
                        courseBean.setDescribe(course.getString("courseDesc"));
                        courseBean.setPrice(course.getDouble("coursePrice"));
                        courseBean.setType(course.getString("courseType"));
                        courseBean.setCreateDate(course.getString("createTime"));
                        courseBean.setDetail(course.getString("courseDetal"));
                        courseBean.setPeopleCount(course.getInt("purchaseNum"));

                        // Items are appended to courseList, which is never cleared here, so
                        // another successful load adds its items after the earlier ones.
                        courseList.add(courseBean);
                    }

                    if(courseList.size() != 0){
                        final CourseAdapter adapter = new CourseAdapter(mActivity,courseList);
                        // Only the adapter binding and the finished flag run on the UI thread, and
                        // the flag is set once the list is attached.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                                mLoadDataFinished = true;
                            }
                        });
                    }else {
                        // An empty data array shows a notice instead of an empty list.
                        MyAlert.openAlertDialogMsg(mActivity,"暂无课程数据");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    AppUtils.getInstance().showMessageDialog(mActivity,e.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                AppUtils.getInstance().showLoadingAlert(mActivity,msg);
            }

            @Override
            public void onException(String e) {
                AppUtils.getInstance().showMessageDialog(mActivity,e);
            }
        });
    }
}
