/*
 * Switches between four panels (recommend, course, expert online and music library) under four
 * text tabs by toggling visibility, and fetches a panel's list from the server the first time its
 * tab is clicked. Each tab handler calls resetTabs to gray every tab and hide every panel, then
 * highlights its own tab and shows its panel. A load opens a loading dialog and issues a GET
 * through RequestUtils with a JsonCallback. The callback closes the dialog, accepts only code 200,
 * builds beans from the data array and attaches an adapter on the UI thread. The expert panel also
 * posts the user's typed question as a JSON body.
 */
package com.eldatia.activity.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.adapter.CourseAdapter;
import com.eldatia.activity.adapter.ExpertQuestionAdapter;
import com.eldatia.activity.adapter.MusicLibraryAdapter;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.CourseBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.HomeExpertQuestionBean;
import com.eldatia.activity.bean.MusicBean;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityOld extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks, where this means the inner
     * object, can pass it to dialogs and runOnUiThread.
     */
    private Activity activity;

    private ImageView recommendImage1;
    private ImageView recommendImage2;
    private ImageView recommendImage3;

    private TextView recommendTab;
    private TextView courseTab;
    private TextView expertOnlineTab;
    private TextView musicLibTab;

    private ScrollView recommendScroll; // 推荐列表容器
    private ListView recommendList; // 推荐列表
    private List<CourseBean> recommendBeans = new ArrayList<>();

    private ScrollView courseScroll;
    private ListView courseList;
    /**
     * True until the course tab is first clicked; the handler clears it before requesting, so
     * later clicks only switch panels and start no new request, whatever the outcome of the first
     * one.
     */
    private boolean courseLoaded = true;
    private List<CourseBean> courseBeans = new ArrayList<>();

    private LinearLayout expertOnlineContainer;
    private EditText questionInput;
    private Button submitButton;
    private ListView historyQuestionList; // 历史咨询记录列表
    /**
     * Same first-click flag as courseLoaded, for the expert question history.
     */
    private boolean expertLoaded = true;
    private List<HomeExpertQuestionBean> expertQuestions = new ArrayList<>();

    private LinearLayout musicLibContainer;
    private GridView musicLibGrid;
    /**
     * Same first-click flag as courseLoaded, for the music library grid.
     */
    private boolean musicLoaded = true;
    private List<MusicBean> musicBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_old);
        activity = this;

        EventBus.getDefault().register(this);

        Logger2.getInstance().log("HomeActivityOld onCreate");

        initViews();
    }

    private void initViews() {
        recommendImage1 = (ImageView) findViewById(R.id.iv_recommend1);
        recommendImage2 = (ImageView) findViewById(R.id.iv_recommend2);
        recommendImage3 = (ImageView) findViewById(R.id.iv_recommend3);

        recommendTab = (TextView) findViewById(R.id.tv_recommend);
        // Unlike the other three tabs, this one starts no request and has no first-click flag.
        recommendTab.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                resetTabs();
                recommendTab.setTextColor(getResources().getColor(R.color.bottom_text_color));
                recommendScroll.setVisibility(View.VISIBLE);
            }
        });
        recommendList = (ListView) findViewById(R.id.lv_recommend);

        courseTab = (TextView) findViewById(R.id.tv_course);
        courseTab.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                resetTabs();
                courseTab.setTextColor(getResources().getColor(R.color.bottom_text_color));
                courseScroll.setVisibility(View.VISIBLE);

                // First click: flag true, set to false, loadCourses runs; second click: flag
                // false, the panel is shown without a new request.
                if (courseLoaded) {
                    courseLoaded = false;
                    loadCourses();
                }
            }
        });
        courseList = (ListView) findViewById(R.id.lv_course);

        expertOnlineTab = (TextView) findViewById(R.id.tv_expert_online);
        expertOnlineTab.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                resetTabs();
                expertOnlineTab.setTextColor(getResources().getColor(R.color.bottom_text_color));
                expertOnlineContainer.setVisibility(View.VISIBLE);
                if (expertLoaded) {
                    expertLoaded = false;
                    loadExpertQuestions();
                }
            }
        });
        musicLibContainer = (LinearLayout) findViewById(R.id.ll_music_library);
        musicLibTab = (TextView) findViewById(R.id.tv_music_library);
        musicLibGrid = (GridView) findViewById(R.id.gv_music_library);
        musicLibTab.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                resetTabs();
                musicLibTab.setTextColor(getResources().getColor(R.color.bottom_text_color));
                musicLibContainer.setVisibility(View.VISIBLE);
                if (musicLoaded) {
                    musicLoaded = false;
                    loadMusicList();
                }
            }
        });

        // These panels are looked up after the tab listeners above are attached; that order works
        // because the listeners only use them on a later click, after initViews has returned.
        recommendScroll = (ScrollView) findViewById(R.id.sv_recommend);
        courseScroll = (ScrollView) findViewById(R.id.sv_course);
        expertOnlineContainer = (LinearLayout) findViewById(R.id.ll_expert_online);
        questionInput = (EditText) findViewById(R.id.et_question_content);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // The trimmed comparison rejects whitespace-only input as well as empty text and
                // shows a prompt without sending anything.
                if (questionInput.getText().toString().trim().equals("")) {
                    MyAlert.openAlertDialogMsg(activity, "提示", "请输入问题内容！");
                    return;
                }
                Map<String, Object> jsonMap = new HashMap<>();
                // The trimmed text goes in the request body under the key question.
                jsonMap.put("question", questionInput.getText().toString().trim());
                // The loading dialog opened here is closed by askCallback in onSuccess or
                // onException.
                MyAlert.openDialogLoading(activity, true);
                RequestUtils.getInstance().postJsonBody(jsonMap, AppConfig.SERVER_URL_1 + "/appInterLocution/askQuestion", askCallback);
            }
        });
        historyQuestionList = (ListView) findViewById(R.id.lv_history_question);
    }

    /**
     * Parses course entries into recommendBeans and attaches them to recommendList, using the same
     * seven keys as courseCallback.
     */
    JsonCallback recommendCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            MyAlert.openDialogLoading(activity, false);
            try {
                // Only code 200 counts as success; any other code sends the server's code and
                // message to the error dialog.
                if (jsonObject != null && jsonObject.getInt("code") == 200) {
                    JSONArray courseArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < courseArray.length(); i++) {
                        // Each element must be an object holding all seven keys. A missing key
                        // throws JSONException, which ends the loop with the earlier items already
                        // appended and no adapter set.
                        JSONObject object = (JSONObject) courseArray.get(i);
                        CourseBean bean = new CourseBean();
                        bean.setTitle(object.getString("courseTitle"));
                        bean.setDescribe(object.getString("courseDesc"));
                        bean.setPrice(object.getDouble("coursePrice"));
                        bean.setType(object.getString("courseType"));
                        bean.setCreateDate(object.getString("createTime"));
                        bean.setDetail(object.getString("courseDetal"));
                        bean.setPeopleCount(object.getInt("purchaseNum"));

                        // Appends to the field list, so items accumulate across successful
                        // responses rather than replacing earlier ones.
                        recommendBeans.add(bean);
                    }
                    // An empty data array leaves the list view without an adapter and shows a
                    // no-data message instead.
                    if (recommendBeans.size() != 0) {
                        final CourseAdapter adapter = new CourseAdapter(activity, recommendBeans);
                        // The adapter is built on the callback's thread but attached through
                        // runOnUiThread, so the ListView is only touched on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recommendList.setAdapter(adapter);
                            }
                        });
                    } else {
                        MyAlert.openAlertDialogMsg(activity, "暂无课程数据");
                    }
                } else {
                    AppUtils.getInstance().showErrorDialog(activity, (jsonObject.getInt("code")), (jsonObject.getString("message")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.getInstance().showMessageDialog(activity, e.getMessage());
            }
        }

        @Override
        public void onFailure(String error) {
            AppUtils.getInstance().showLoadingAlert(activity, error);
        }

        @Override
        public void onException(String error) {
            AppUtils.getInstance().showMessageDialog(activity, error);
        }
    };

    /**
     * Backs the course tab through loadCourses, parsing the same seven keys as recommendCallback
     * into courseBeans and courseList.
     */
    JsonCallback courseCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            MyAlert.openDialogLoading(activity, false);
            try {
                if (jsonObject != null && jsonObject.getInt("code") == 200) {
                    JSONArray courseArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < courseArray.length(); i++) {
                        JSONObject object = (JSONObject) courseArray.get(i);
                        CourseBean bean = new CourseBean();
                        bean.setTitle(object.getString("courseTitle"));
                        bean.setDescribe(object.getString("courseDesc"));
                        bean.setPrice(object.getDouble("coursePrice"));
                        bean.setType(object.getString("courseType"));
                        bean.setCreateDate(object.getString("createTime"));
                        bean.setDetail(object.getString("courseDetal"));
                        bean.setPeopleCount(object.getInt("purchaseNum"));

                        courseBeans.add(bean);
                    }
                    if (courseBeans.size() != 0) {
                        final CourseAdapter adapter = new CourseAdapter(activity, courseBeans);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                courseList.setAdapter(adapter);
                            }
                        });
                    } else {
                        MyAlert.openAlertDialogMsg(activity, "暂无课程数据");
                    }
                } else {
                    AppUtils.getInstance().showErrorDialog(activity, (jsonObject.getInt("code")), (jsonObject.getString("message")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.getInstance().showMessageDialog(activity, e.getMessage());
            }
        }

        @Override
        public void onFailure(String error) {
            AppUtils.getInstance().showLoadingAlert(activity, error);
        }

        @Override
        public void onException(String error) {
            AppUtils.getInstance().showMessageDialog(activity, error);
        }
    };

    /**
     * Handles question submission. Only success clears the input, so a failed submission leaves
     * the typed text in place for another try.
     */
    JsonCallback askCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            MyAlert.openDialogLoading(activity, false);
            try {
                if (jsonObject != null && jsonObject.getInt("code") == 200) {
                    MyAlert.openAlertDialogMsg(activity, "问题提交成功");
                    questionInput.setText("");
                } else {
                    AppUtils.getInstance().showErrorDialog(activity, (jsonObject.getInt("code")), (jsonObject.getString("message")));
                }
            } catch (JSONException e) {
                // Closes the loading dialog again and shows a generic server error rather than the
                // exception message, the same as onException below.
                MyAlert.openDialogLoading(activity, false);
                MyAlert.openAlertDialogMsg(activity, "服务器异常");
            }
        }

        @Override
        public void onFailure(String error) {
            AppUtils.getInstance().showLoadingAlert(activity, error);
        }

        @Override
        public void onException(String error) {
            MyAlert.openDialogLoading(activity, false);
            MyAlert.openAlertDialogMsg(activity, "服务器异常");
        }
    };

    /**
     * Fills the expert history list from the request made in loadExpertQuestions.
     */
    JsonCallback expertCallback = new JsonCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            MyAlert.openDialogLoading(activity, false);
            try {
                if (jsonObject != null && jsonObject.getInt("code") == 200) {
                    JSONArray questionArray = jsonObject.getJSONArray("data");
                    if (questionArray != null) {
                        if (expertQuestions == null) {
                            expertQuestions = new ArrayList<>();
                        }
                        for (int i = 0; i < questionArray.length(); i++) {
                            HomeExpertQuestionBean bean = new HomeExpertQuestionBean();
                            JSONObject object = (JSONObject) questionArray.get(i);
                            bean.setQuestionTitle(object.getString("question"));  // 问题标题
                            bean.setDoctorName(object.getString("doctor"));   // 医生名字
                            // The doctor job is a fixed label, not read from the response; only
                            // question, doctor and answer are required keys in each element.
                            bean.setDoctorJob("专科医生");
                            bean.setDoctorAnswer(object.getString("answer"));  // 回复内容

                            expertQuestions.add(bean);
                        }
                        // An empty result still reaches the runOnUiThread below, so the list view
                        // gets an adapter over an empty list alongside the no-history message.
                        if (expertQuestions.size() == 0) {
                            MyAlert.openAlertDialogMsg(activity, "暂无历史问题");
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the other callbacks, the adapter is created inside the UI
                                // runnable, from the field list as it stands when the runnable
                                // runs.
                                ExpertQuestionAdapter adapter = new ExpertQuestionAdapter(activity, expertQuestions);
                                historyQuestionList.setAdapter(adapter);
                            }
                        });
                    }
                } else {
                    AppUtils.getInstance().showErrorDialog(activity, (jsonObject.getInt("code")), (jsonObject.getString("message")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.getInstance().showMessageDialog(activity, e.getMessage());
            }
        }

        @Override
        public void onFailure(String error) {
            AppUtils.getInstance().showLoadingAlert(activity, error);
        }

        @Override
        public void onException(String error) {
            AppUtils.getInstance().showMessageDialog(activity, error);
        }
    };

    /**
     * EventBus calls this on the main thread for each posted EventBean.
     */
    public void onEventMainThread(EventBean eventBean) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Grays all four tabs and hides all four panels; each tab handler calls this first, so after a
     * click only its own panel is visible and only its tab is highlighted.
     */
    private void resetTabs() {
        recommendTab.setTextColor(getResources().getColor(R.color.default_gray));
        courseTab.setTextColor(getResources().getColor(R.color.default_gray));
        expertOnlineTab.setTextColor(getResources().getColor(R.color.default_gray));
        musicLibTab.setTextColor(getResources().getColor(R.color.default_gray));

        recommendScroll.setVisibility(View.GONE);
        courseScroll.setVisibility(View.GONE);
        expertOnlineContainer.setVisibility(View.GONE);
        musicLibContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the loading dialog and issues a GET for the course list; courseCallback closes the
     * dialog in onSuccess.
     */
    private void loadCourses() {
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL_1 + "/appCost/purchaseCourse", courseCallback);
    }

    /**
     * Same pattern as loadCourses, with expertCallback handling the question history.
     */
    private void loadExpertQuestions() {
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL_1 + "/appInterLocution/findQuestionAll", expertCallback);
    }

    /**
     * Uses an inline callback that follows the same steps as courseCallback: code check, parse,
     * empty check, then attach the adapter on the UI thread.
     */
    private void loadMusicList() {
        MyAlert.openDialogLoading(activity, true);
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL_1 + "/appMusics/getMusicList", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MyAlert.openDialogLoading(activity, false);
                try {
                    if (jsonObject != null && jsonObject.getInt("code") == 200) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject object = (JSONObject) dataArray.get(i);
                            MusicBean bean = new MusicBean();
                            // Each music entry needs musicName, musicType and musicPath; musicName
                            // is stored through setMusicPackageName.
                            bean.setMusicPackageName(object.getString("musicName"));
                            bean.setType(object.getString("musicType"));
                            bean.setUrl(object.getString("musicPath"));

                            // Appends to musicBeans without clearing, like the course lists.
                            musicBeans.add(bean);
                        }
                        if (musicBeans.size() != 0) {
                            final MusicLibraryAdapter adapter = new MusicLibraryAdapter(activity, musicBeans);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    musicLibGrid.setAdapter(adapter);
                                }
                            });
                        } else {
                            MyAlert.openAlertDialogMsg(activity, "暂无音乐列表数据");
                        }
                    } else {
                        AppUtils.getInstance().showErrorDialog(activity, (jsonObject.getInt("code")), (jsonObject.getString("message")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.getInstance().showMessageDialog(activity, e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                AppUtils.getInstance().showLoadingAlert(activity, error);
            }

            @Override
            public void onException(String error) {
                AppUtils.getInstance().showMessageDialog(activity, error);
            }
        });
    }

}
