/*
 * Profile menu screen. Most rows open another activity through AppUtils.openActivity. The download
 * icon toggles AppConfig.downloadLastMusic: it updates the in-memory flag, the first stored
 * UserBean, the icon, and the server, and both directions share the responseUpdateDownload
 * callback. The exit row, once confirmed, deletes stored users, clears the token and phone number,
 * and finishes every activity in ActivityStack.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.DbManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.SelectListener;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.config.AppConfig;
import com.eldatia.activity.util.lifecycle.ActivityStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {

    private TextView tv_titleBg, tv_set;
    private ImageView iv_head, iv_download;
    private LinearLayout ll_message, ll_musicPackage, ll_boughtCourse, ll_myCourse, ll_modifyPass, ll_aboutApp, ll_exit;
    /**
     * Kept so the anonymous listeners and the callback field can reach the activity.
     */
    private Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        Logger2.getInstance().error("MineActivity");
        mActivity = this;
        init();
    }

    private  void init(){
        tv_titleBg = findViewById(R.id.tv_title_bg);
        tv_set = findViewById(R.id.tv_set);

        tv_set.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                AppUtils.getInstance().openActivity(mActivity, SetActivity.class);
            }
        });

        iv_head = findViewById(R.id.iv_head);
        ll_message = findViewById(R.id.ll_message);
        ll_message.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
            }
        });

        ll_boughtCourse = findViewById(R.id.ll_bought_course);
        ll_boughtCourse.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
            }
        });

        ll_myCourse = findViewById(R.id.ll_my_course);
        ll_myCourse.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                AppUtils.getInstance().openActivity(mActivity, MyCourseActivity.class);
            }
        });

        ll_musicPackage = findViewById(R.id.ll_music_package);
        ll_musicPackage.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                AppUtils.getInstance().openActivity(mActivity, MusicManagerActivity.class);
            }
        });

        ll_modifyPass = findViewById(R.id.ll_modify_pass);
        ll_modifyPass.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                AppUtils.getInstance().openActivity(mActivity, ModifyPasswordActivity.class);
            }
        });

        ll_aboutApp = findViewById(R.id.ll_about_app);
        ll_aboutApp.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                AppUtils.getInstance().openActivity(mActivity, AboutAppActivity.class);
            }
        });

        iv_download = findViewById(R.id.iv_download);
        iv_download.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // Toggles the setting. A value of 1 becomes 0, and any other value, treated as
                // off, becomes 1.
                if(AppConfig.downloadLastMusic == 1){
                    //关闭“下载上次音乐”
                    AppConfig.downloadLastMusic = 0;
                    // findAllOfType is given an instance, so a blank UserBean is created when no
                    // current user is set.
                    if(AppConfig.currentUser == null){
                        AppConfig.currentUser = new UserBean();
                    }
                    // Only the first stored user is updated. With none stored, local saving is
                    // skipped, but the flag, icon and server request still change.
                    List users = (ArrayList) DbManager.getInstance().findAllOfType(AppConfig.currentUser);
                    if(users.size() != 0) {
                        UserBean user = (UserBean) users.get(0);
                        user.setDownloadLastMusic(0);
                        DbManager.getInstance().update(user);
                    }
                    // The icon changes before the server replies. The callback does not change it
                    // back if the request fails.
                    iv_download.setImageResource(R.mipmap.ic_close);

                    Map<String, Object> params = new HashMap<>();
                    // 0 tells the server the setting is off; the other branch sends 1 under the
                    // same key.
                    params.put("isDownlodao", 0);

                    MyAlert.openDialogLoading(mActivity, true);
                    // The loading dialog opened above is closed in responseUpdateDownload's
                    // success path.
                    RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL_1 + "/appUserExt/updateUserExt", responseUpdateDownload);

                }else{
                    AppConfig.downloadLastMusic = 1;

                    if(AppConfig.currentUser == null){
                        AppConfig.currentUser = new UserBean();
                    }
                    List users = (ArrayList) DbManager.getInstance().findAllOfType(AppConfig.currentUser);
                    if(users.size() != 0) {
                        UserBean user = (UserBean) users.get(0);
                        user.setDownloadLastMusic(1);
                        DbManager.getInstance().update(user);
                    }
                    iv_download.setImageResource(R.mipmap.ic_open);
                    Map<String, Object> params = new HashMap<>();
                    params.put("isDownlodao", 1);

                    MyAlert.openDialogLoading(mActivity, true);
                    RequestUtils.getInstance().postJsonBody(params, AppConfig.SERVER_URL_1 + "/appUserExt/updateUserExt", responseUpdateDownload);

                }
            }
        });
        ll_exit = findViewById(R.id.ll_exit);
        ll_exit.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                MyAlert.openAlertDialogSelect(mActivity, "提示", "是否退出？", new SelectListener() {
                    @Override
                    public void selectOk() {
                        // The blank bean stands for the type whose stored rows are all deleted.
                        UserBean user = new UserBean();
                        DbManager.getInstance().deleteAll(user);

                        // Clears the session values held in AppConfig before all screens close.
                        AppConfig.token = "";
                        AppConfig.phoneNumber = "";
                        // Finishes every activity held by ActivityStack, not just this one.
                        ActivityStack.finishAll();
                    }

                    @Override
                    public void selectCancel() {

                    }
                });
            }
        });

        // Sets the starting icon from the flag as it is when the screen opens; later changes come
        // from the toggle above.
        if(AppConfig.downloadLastMusic == 1){
            iv_download.setImageResource(R.mipmap.ic_open);
        }else{
            iv_download.setImageResource(R.mipmap.ic_close);
        }
    }


    /**
     * Shared by both toggle directions. It closes the loading dialog on success, shows "修改成功" for
     * code 200, and shows the server's error otherwise.
     */
    JsonCallback responseUpdateDownload = new JsonCallback() {
        public void onStart() {

        }

        @Override
        public void onSuccess(JSONObject result) {
            MyAlert.openDialogLoading(mActivity, false);
            try{
                if(result != null && result.getInt("code") == 200){
                    MyAlert.openAlertDialogMsg(mActivity, "修改成功");
                }else{
                    // Any code other than 200 shows the server's code and message.
                    AppUtils.getInstance().showErrorDialog(mActivity, result.getInt("code"), result.getString("message"));
                }
            }catch (JSONException ex){
                ex.printStackTrace();
                AppUtils.getInstance().showMessageDialog(mActivity, ex.getMessage());
            }
        }

        @Override
        public void onFailure(String errMsg) {
            // Transport failure: the error text is shown in place of a reply.
            AppUtils.getInstance().showLoadingAlert(mActivity, errMsg);
        }

        @Override
        public void onException(String result) {
            AppUtils.getInstance().showMessageDialog(mActivity, result);
        }
    };
}
