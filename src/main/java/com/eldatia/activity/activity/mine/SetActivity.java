/*
 * Shows the signed-in user's profile and lets each field be edited, then sends the edits back when
 * the user leaves the screen. init looks up the views, attaches a dialog to each field and
 * requests the profile. responseGetUseMsg fills the text views and stores the server codes for
 * sex, sharing and family doctor as view tags. The edit and radio callbacks write dialog results
 * into the same views and tags, and isModify records that a field dialog was opened. On back,
 * modifyUserMsg reads the views and tags into form parameters and posts them with
 * responseModifyUserMsg, whose failures appear as toasts.
 */
package com.eldatia.activity.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.callback.EditListener;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.RadioListener;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SetActivity extends BaseActivity {
    private Activity mActivity;
    private ImageView iv_prev;

    private TextView tv_username;
    private TextView tv_realName;
    private TextView tv_sex;
    /**
     * Option order matters: callbackRadioResult maps index 0 to sex code "1" and index 1 to "2".
     */
    private String[] sexs = {"男", "女"};
    private TextView tv_birthday;
    private TextView tv_idNumber;
    private TextView tv_phoneNumber;
    private TextView tv_isShare;
    /**
     * Option order matters: callbackRadioResult maps index 0 to sharing code "1" and index 1 to
     * "2".
     */
    private String [] shares = {"是", "否"};
    private TextView tv_familyDoctor;
    private TextView tv_selectDoctor;
    /**
     * Comma-joined doctor names and codes, built in the same order from the profile response, so
     * entry i of one belongs with entry i of the other.
     */
    private StringBuilder myDoctorNames = new StringBuilder() ;
    private StringBuilder myDoctorCodes = new StringBuilder() ;
    /**
     * Split forms of the two builders; they stay null until the profile response arrives, and the
     * items dialog's index reads both at the same position.
     */
    private String [] myDoctorNamesStr = null;
    private String [] myDoctorCodesStr = null;
    /**
     * Set by any field click, even if the dialog is then dismissed unchanged; it only decides
     * whether leaving triggers a save.
     */
    private boolean isModify = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_set);
        mActivity = this;
        Logger2.getInstance().info("SetActivity onCreate");
        init();
    }

    private void init(){
        iv_prev = (ImageView)findViewById(R.id.iv_prev);
        iv_prev.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // The save is queued and the activity finishes at once without waiting for the
                // reply, so any error can only surface as a toast.
                if (isModify) modifyUserMsg();
                finish();
            }
        });
        tv_username = (TextView)findViewById(R.id.tv_username);
        // The account name comes from the shared config and has no edit dialog here.
        tv_username.setText(AppConfig.account);
        tv_realName = (TextView)findViewById(R.id.tv_real_name);
        tv_realName.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                isModify = true;
                // One edit callback serves the name, birthday, ID number and phone fields; it
                // writes the result into whichever view is passed as the target.
                MyAlert.opoenAlertDialogEdit(mActivity, "请输入", tv_realName.getText().toString(), tv_realName, callbackEditResult);
            }
        });

        tv_sex = (TextView)findViewById(R.id.tv_sex);
        tv_sex.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                isModify = true;
                // The chosen index comes back through callbackRadioResult, which tells sex from
                // sharing by comparing the target view.
                MyAlert.openAlertDialogRadioButton(mActivity, sexs, "请选择性别", tv_sex, callbackRadioResult);
            }
        });

        tv_birthday = (TextView)findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                isModify = true;
                MyAlert.opoenAlertDialogEdit(mActivity, "请输入", tv_birthday.getText().toString(), tv_birthday, callbackEditResult);
            }
        });

        tv_idNumber = (TextView)findViewById(R.id.tv_id_number);
        tv_idNumber.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                isModify = true;
                MyAlert.opoenAlertDialogEdit(mActivity, "请输入", tv_idNumber.getText().toString(), tv_idNumber, callbackEditResult);
            }
        });

        tv_phoneNumber = (TextView)findViewById(R.id.tv_phone_number);
        tv_phoneNumber.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                isModify = true;
                MyAlert.opoenAlertDialogEdit(mActivity, "请输入", tv_phoneNumber.getText().toString(), tv_phoneNumber, callbackEditResult);
            }
        });

        tv_isShare = (TextView)findViewById(R.id.tv_is_share);
        tv_isShare.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                isModify = true;
                MyAlert.openAlertDialogRadioButton(mActivity, shares, "是否共享", tv_isShare, callbackRadioResult);
            }
        });

        tv_familyDoctor = (TextView)findViewById(R.id.tv_family_doctor);
        tv_selectDoctor = (TextView)findViewById(R.id.tv_select_doctor);
        tv_selectDoctor.setText("请选择医生");
        tv_selectDoctor.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                isModify = true;
                if(myDoctorNames != null){
                    // The target is tv_familyDoctor, not the clicked view, so the chosen index
                    // lands in the doctor branch of callbackRadioResult.
                    MyAlert.openAlertDialogItems(mActivity, myDoctorNamesStr, "请选择医生", tv_familyDoctor, callbackRadioResult);
                }
            }
        });
        // This loading dialog is closed in the success and exception paths of responseGetUseMsg.
        MyAlert.openDialogLoading(mActivity,true);
        RequestUtils.getInstance().postJson(AppConfig.SERVER_URL_1 + "/user/getUserMsg", responseGetUseMsg);
    }


    @Override
    protected void onDestroy() {
        Logger2.getInstance().info("SetActivity onDestroy");
        super.onDestroy();
    }



    /**************************************** CALLBACK ******************************************/
    /**
     * 获取用户信息
     */
    JsonCallback responseGetUseMsg = new JsonCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            MyAlert.openDialogLoading(mActivity, false);
            try {
                // Only code 200 fills the views; any other code shows the server's code and
                // message in an error dialog.
                if (response != null && response.getInt("code") == 200){
                    final JSONObject jsonObject1 = response.getJSONObject("data");
                    if(jsonObject1!=null){
                        // View updates are posted with runOnUiThread so they run on the UI thread
                        // whatever thread delivers the callback.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //数据处理
                                try {
                                    tv_realName.setText(jsonObject1.getString("realName"));
                                    // Server value 1 shows as "男" and any other value as "女"; the
                                    // raw integer is kept as the tag that modifyUserMsg sends
                                    // back.
                                    tv_sex.setText(jsonObject1.getInt("sex") == 1 ? "男" : "女");
                                    tv_sex.setTag(R.string.tv_sex, jsonObject1.getInt("sex"));
                                    tv_birthday.setText(jsonObject1.getString("birthday"));
                                    tv_idNumber.setText(jsonObject1.getString("idNumber"));
                                    tv_phoneNumber.setText(jsonObject1.getString("phoneNumber"));
                                    tv_isShare.setText(jsonObject1.getInt("isShare") == 1 ? "是" : "否");
                                    tv_isShare.setTag(R.string.tv_is_share, jsonObject1.getInt("isShare"));

                                    tv_familyDoctor.setText(jsonObject1.getString("myDoctor"));
                                    // The view shows the doctor's name while the tag holds the
                                    // code, so the save sends the code.
                                    tv_familyDoctor.setTag(R.string.tv_family_doctor, jsonObject1.getString("myDoctorCode"));
                                    JSONArray dcArray =  jsonObject1.getJSONArray("doctors");
                                    // A comma goes before every entry but the first. Example:
                                    // entries {doctor A, code a1} and {doctor B, code b2} build
                                    // "A,B" and "a1,b2", which split into [A, B] and [a1, b2].
                                    for (int i = 0; i<dcArray.length();i++){
                                        try {
                                            JSONObject jsonObject2 =   (JSONObject)dcArray.get(i);
                                            if(i!= 0){
                                                myDoctorNames .append(",");
                                                myDoctorCodes.append(",");
                                            }
                                            myDoctorNames.append(jsonObject2.getString("doctor"));
                                            myDoctorCodes.append(jsonObject2.getString("doctorCode"));
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                    myDoctorNamesStr = myDoctorNames.toString().split(",");
                                    myDoctorCodesStr = myDoctorCodes.toString().split(",");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                }else{
                    AppUtils.getInstance().showErrorDialog(mActivity, response.getInt("code"), response.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onStart() {

        }

        @Override
        public void onFailure(String message) {
            AppUtils.getInstance().showLoadingAlert(mActivity, message);
        }

        @Override
        public void onException(String message) {
            Logger2.getInstance().error("onException");
            MyAlert.openDialogLoading(mActivity, false);
        }
    };

    /**
     * 修改用户信息
     */
    JsonCallback responseModifyUserMsg = new JsonCallback() {

        @Override
        public void onSuccess(JSONObject response) {
            if (null != response ){
                try{
                    response.getInt("code");
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }

        }

        public void onStart() {

        }

        @Override
        public void onFailure(String message) {
            // Failures and exceptions both end as a toast, because the activity has usually
            // finished by the time this reply arrives.
            showModifyError(message);
        }

        @Override
        public void onException(String message) {
            showModifyError(message);
        }
    };
    /**
     * 输入框回调
     */
    EditListener callbackEditResult = new EditListener() {

        @Override
        public void sendEditResult(TextView tag, String result) {
            // The target view is whichever field opened the dialog, so the text lands in the right
            // field without any branching.
            tag.setText(result);
        }
    };

    /**
     * 选择框回调
     */
    RadioListener callbackRadioResult = new RadioListener() {

        @Override
        public void sendRadioResult(TextView tag, int result) {
            // Branches compare view identity so one listener serves three dialogs. Example:
            // picking index 1 for sex shows "女" and tags "2"; index 0 would give "男" and "1".
            if(tag == tv_sex){
                tv_sex.setText(result==0 ? "男" : "女");
                // The tag becomes a String here while the profile response stores an Integer;
                // modifyUserMsg calls toString, so either form is sent as text.
                tv_sex.setTag(R.string.tv_sex, result==0 ? "1" : "2");
            }else if(tag == tv_isShare){
                tv_isShare.setText(result==0 ? "是" : "否");
                tv_isShare.setTag(R.string.tv_is_share, result==0 ? "1" : "2");
            }else if(tag == tv_familyDoctor){
                // The same index reads both arrays, so the displayed name and the code that is
                // sent come from one doctor.
                tv_familyDoctor.setText(myDoctorNamesStr[result]);
                tv_familyDoctor.setTag(R.string.tv_family_doctor, myDoctorCodesStr[result]);
            }
        }
    };

    private void showModifyError(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast can still appear after the activity
                // has finished.
                Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void modifyUserMsg(){
        // A missing tag means the profile never loaded into the views, so the save is skipped.
        if (tv_sex.getTag(R.string.tv_sex) == null || tv_isShare.getTag(R.string.tv_is_share) == null
                || tv_familyDoctor.getTag(R.string.tv_family_doctor) == null) return;
        Map<String, String> params = new HashMap<>();
        // Free-text fields are trimmed, while the coded fields come from tags rather than from the
        // displayed labels.
        params.put("realName", tv_realName.getText().toString().trim());
        params.put("sex", tv_sex.getTag(R.string.tv_sex).toString());
        params.put("birthday", tv_birthday.getText().toString().trim());
        params.put("idNumber", tv_idNumber.getText().toString().trim());
        params.put("phoneNumber", tv_phoneNumber.getText().toString().trim());
        params.put("isShare", tv_isShare.getTag(R.string.tv_is_share).toString());
        params.put("myDoctorCode", tv_familyDoctor.getTag(R.string.tv_family_doctor).toString());
        RequestUtils.getInstance().postWithStringParams(params, AppConfig.SERVER_URL_1 + "/user/modifyUserMsg", responseModifyUserMsg);
    }


}
