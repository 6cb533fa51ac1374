/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, phone, blood type,
 * height, weight, birthday and location. The profile comes from the launching intent or from a
 * server request, and is written into the text views. From then on, those views are what every
 * later step reads from. Pickers and dialogs change only the views. Saving compares the views
 * against the stored UserBean, posts the changed profile, and copies the views back into the bean.
 * Avatar changes run camera or gallery, then a crop screen, then an upload. Network callbacks
 * report back as EventBus events, which onEventMainThread turns into UI updates on the main
 * thread.
 */
package com.eldatia.activity.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.bean.UserBean;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.PickerUtil;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.RadioListener;
import com.eldatia.activity.util.callback.SelectListener;
import com.eldatia.activity.util.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Clickable rows that open the matching picker or screen; each is wired to this activity's
     * onClick in initListener.
     */
    private RelativeLayout rl_doc_height, rl_doc_weight, rl_doc_boold, rl_doc_birth, rl_doc_local;
    private LinearLayout ll_doc_gender, ll_doc_name, ll_doc_phone;
    private TextView tv_phone_number;
    /**
     * Value labels. Save, change detection and resetUser parse these texts, so the formats they
     * hold ("170cm", "60kg", "province city", or the placeholder 待完善) are part of the contract.
     */
    private TextView tv_doc_blood,tv_doc_gender,tv_doc_nick_name,tv_doc_height,tv_doc_weight,tv_doc_birth,tv_doc_local;
    private ImageView iv_doc_pic , iv_doc_back;
    private ImageView btn_mine_save;
    /**
     * Order matters: index 0 is 男, index 1 is 女, which showGender maps to sex codes 1 and 2.
     */
    private String[] sexs = new String[]{"男", "女"};
    private static final String TAG = "userInfoActivity";

    /**
     * Built once in initBirthday and reused on every tap of the birthday row.
     */
    private TimePickerView mTimePicker;
    /**
     * Set from the "userInfo" intent extra or from the getUserInfo response; it may stay null if
     * that request fails.
     */
    private UserBean mUserInfo;
    private boolean isModify;//数据有没有修改
    /**
     * After initUserInfo and resetUser this points to the same object as mUserInfo rather than a
     * copy, so writes through either name change both.
     */
    private UserBean mTempUserInfo;//临时存储

    //拍照相关
    private static final int REQUEST_CAPTURE = 100;
    /**
     * The request codes are distinct so onActivityResult and onRequestPermissionsResult can tell
     * the camera, gallery, crop and permission flows apart.
     */
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    /**
     * Created lazily on the first avatar tap, reused afterwards, and dismissed and cleared in
     * onDestroy.
     */
    private PopupWindow popupWindow;
    /**
     * Output file for the camera. It is set in goToCamera and read back when REQUEST_CAPTURE
     * returns, because the camera result intent does not carry the image.
     */
    private File tempFile;
    private static final int AVATAR_ROUND_TYPE = 1;
    private static final int AVATAR_RECTANGLE_TYPE = 2;
    /**
     * Passed to the crop screen as the "type" extra; only AVATAR_ROUND_TYPE makes onActivityResult
     * show a circle-cropped preview.
     */
    private int type = AVATAR_ROUND_TYPE;
    private Map<String,String> paramMap = new HashMap<>();


    /**
     * The Message.what value the handler checks to show the province-parse error toast.
     */
    private static int JSON_PARSE_ERRO = 1;
    private static final String JSON_OK = "json_parse_succed";
    private static final String JSON_ERRO = "json_parse_erro";
    /**
     * Created during construction on the main thread, so posted runnables and messages run on the
     * main looper.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initData, because initData may fill them right away
        // through initUserInfo when the intent carries a profile.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_doc2);
        initView();
        initData();
        initListener();
    }

    public void initView() {
        rl_doc_birth = (RelativeLayout) findViewById(R.id.rl_doc_birth);
        rl_doc_boold = (RelativeLayout) findViewById(R.id.rl_doc_boold);
        rl_doc_height = (RelativeLayout) findViewById(R.id.rl_doc_height);
        rl_doc_local = (RelativeLayout) findViewById(R.id.rl_doc_local);
        ll_doc_gender = (LinearLayout) findViewById(R.id.ll_doc_gender);
        ll_doc_name=(LinearLayout)findViewById(R.id.ll_doc_name);
        ll_doc_phone=(LinearLayout)findViewById(R.id.ll_doc_phone);
        rl_doc_weight =  (RelativeLayout)findViewById(R.id.rl_doc_weight);

        tv_doc_blood = (TextView)findViewById(R.id.tv_doc_blood);
        tv_doc_gender=(TextView)findViewById(R.id.tv_doc_gender);
        tv_doc_nick_name=(TextView)findViewById(R.id.tv_doc_nick_name);
        tv_doc_birth=(TextView)findViewById(R.id.tv_doc_birth);
        tv_doc_height=(TextView)findViewById(R.id.tv_doc_height);
        tv_doc_local = (TextView)findViewById(R.id.tv_doc_local);
        tv_doc_weight = (TextView)findViewById(R.id.tv_doc_weight);
        tv_phone_number = (TextView)findViewById(R.id.tv_phone_number);

        iv_doc_back = (ImageView)findViewById(R.id.iv_back);
        iv_doc_pic = (ImageView)findViewById(R.id.iv_doc_pic);
        btn_mine_save = (ImageView) findViewById(R.id.btn_mine_save);
    }

    /**
     * Pickers are prepared first. The profile then comes either from the caller, with no network
     * call, or from reqUserInfo, which fills the views later when its success event arrives.
     */
    public void initData() {
        initBloodType();
        initStatures();
        initWeight();
        initBirthday();
        initProvince();

        mUserInfo = (UserBean)getIntent().getSerializableExtra("userInfo");
        if(mUserInfo!=null){
            initUserInfo();
        }else{
            reqUserInfo();
        }
    }

    /**
     * 请求用户个人信息
     */
    private void reqUserInfo() {
        String url = AppConfig.SERVER_URL + "/user/getUserInfo";
        MyAlert.openDialogLoading(MineUserInfoActivity.this, true);
        // The loading dialog opened just above is closed at the start of every callback path,
        // whether the request succeeds, fails or throws.
        RequestUtils.getInstance().postJson(url, new JsonCallback() {
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                MyAlert.openDialogLoading(MineUserInfoActivity.this, false);
                try {
                    // The profile is the "data" object of the response. A missing key raises
                    // JSONException, which is reported as a failure event instead of being thrown.
                    JSONObject dataJSON = response.getJSONObject("data");
                    mUserInfo = JsonUtil.fromJson(dataJSON.toString(), UserBean.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log(TAG, "json transform exception :" + e.getMessage());
                    EventBus.getDefault().post(new EventBean("tag_get_user_info_failure",e.getMessage()));
                    return;
                }
                // The event carries the parsed bean, but the success branch in onEventMainThread
                // calls initUserInfo, which reads the mUserInfo field assigned above.
                EventBus.getDefault().post(new EventBean("tag_get_user_info_success","",mUserInfo));
            }


            @Override
            public void onFailure(String msg) {
                // Failure and exception messages are shown directly in an alert and are not turned
                // into events.
                MyAlert.openDialogLoading(MineUserInfoActivity.this,false);
                MyAlert.openAlertDialogMsg(MineUserInfoActivity.this, msg);
            }

            @Override
            public void onException(String msg) {
                MyAlert.openDialogLoading(MineUserInfoActivity.this,false);
                MyAlert.openAlertDialogMsg(MineUserInfoActivity.this,msg);
            }
        });
    }

    /**
     * 初始化初始个人信息
     */
    private void initUserInfo() {
        // Aliasing means the placeholder substitutions below also change mUserInfo.
        // checkModifyInfo relies on this: an empty birthday becomes 待完善 in both the bean and the
        // label, so they compare equal.
        mTempUserInfo = mUserInfo;
        if(mUserInfo!=null){
            // Sex code 1 shows 男, 2 shows 女, and any other code, such as 0, shows the placeholder
            // 待完善.
            String sex = "待完善";
            if(mUserInfo.getSex()==1){
                sex="男";
            }else if(mUserInfo.getSex()==2){
                sex="女";
            }
            // Blood type, birthday and location must be non-null here, since equals is called on
            // them; an empty string is replaced by 待完善.
            mTempUserInfo.setBloodType(mUserInfo.getBloodType().equals("")?"待完善":mUserInfo.getBloodType());
            mTempUserInfo.setBirthday(mUserInfo.getBirthday().equals("")?"待完善":mUserInfo.getBirthday());
            mTempUserInfo.setLocation(mUserInfo.getLocation().equals("")?"待完善":mUserInfo.getLocation());

            // Loads the avatar circle-cropped, with the default avatar shown while loading or when
            // the URL is empty.
            Glide.with(this).load(mUserInfo.getHeadImg())
                    .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_mine_default_avatar))
                    .into(iv_doc_pic);
            tv_doc_nick_name.setText(mUserInfo.getNickName());   //昵称
            tv_doc_gender.setText(sex);          //性别
            tv_phone_number.setText(mUserInfo.getPhoneNumber());  //电话
            tv_doc_blood.setText(mUserInfo.getBloodType());//血型
            // Height and weight stay numeric in the bean. Zero shows the placeholder, otherwise a
            // unit is appended, e.g. 170 becomes "170cm".
            tv_doc_height.setText(mUserInfo.getHeight()==0?"待完善":mUserInfo.getHeight()+"cm");//身高
            tv_doc_weight.setText(mUserInfo.getWeight()==0?"待完善":mUserInfo.getWeight()+"kg");  //体重
            tv_doc_birth.setText(mUserInfo.getBirthday());//生日
            tv_doc_local.setText(mUserInfo.getLocation());//所在地

        }
    }

    /**
     * 检查有没有修改过里面个人信息
     */
    private boolean checkModifyInfo() {
        // Turns the gender label back into the sex code; anything else, including 待完善, gives 0,
        // matching initUserInfo's mapping.
        String sex = tv_doc_gender.getText().toString();
        int gender = 0;
        if(sex.equals("男")){
            gender = 1;
        }else if(sex.equals("女")){
            gender = 2;
        }
        String height=tv_doc_height.getText().toString().trim();
        String weight=tv_doc_weight.getText().toString().trim();
        // Takes the digits before the first 'c' or 'k'. For example "170cm" gives substring "170"
        // and then 170, while 待完善 gives 0. Any other text without those letters or with non-digits
        // before them makes the parse throw.
        int hightVal = height.equals("待完善")?0:Integer.parseInt(height.substring(0,height.indexOf("c")));//拿到数字
        int weightVal = weight.equals("待完善")?0:Integer.parseInt(weight.substring(0,weight.indexOf("k")));

        // Without both beans there is nothing to compare against, so it reports no change.
        if(mUserInfo!=null && mTempUserInfo!=null){
            //如果不相等，则说明有修改
            if(hightVal != mUserInfo.getHeight() ||
                    weightVal != mUserInfo.getWeight() ||
                    gender !=mUserInfo.getSex()){
                isModify = true;
                return true;
            }

            // String fields are compared with mTempUserInfo. Because of the aliasing it holds the
            // placeholder-substituted values, so an untouched 待完善 label matches.
            if(!(mTempUserInfo.getPhoneNumber().equals(tv_phone_number.getText().toString())
                    && mTempUserInfo.getNickName().equals(tv_doc_nick_name.getText().toString())
                    &&mTempUserInfo.getBloodType().equals(tv_doc_blood.getText().toString())
                    && mTempUserInfo.getBirthday().equals(tv_doc_birth.getText().toString())
                    && mTempUserInfo.getLocation().equals(tv_doc_local.getText().toString()))){
                isModify = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 发送请求，修改个人信息
     */
    private void reqModifyUserInfo(){
        // The request body is built only from the labels, using the same gender and number parsing
        // as checkModifyInfo.
        String sex = tv_doc_gender.getText().toString();
        int gender = 0;
        if(sex.equals("男")){
            gender = 1;
        }else if(sex.equals("女")){
            gender = 2;
        }
        String height = tv_doc_height.getText().toString().trim();
        String weight = tv_doc_weight.getText().toString().trim();
        int hightVal = height.equals("待完善") ? 0 : Integer
                .parseInt(height.substring(0, height.indexOf("c")));// 拿到数字
        int weightVal = weight.equals("待完善") ? 0 : Integer
                .parseInt(weight.substring(0, weight.indexOf("k")));

        Map<String, Object> params = new HashMap<>();
        params.put("nickName", tv_doc_nick_name.getText().toString().trim());
        params.put("sex", gender);
        params.put("phoneNumber", tv_phone_number.getText().toString().trim());
        // Placeholders are sent as empty strings, undoing the substitution made in initUserInfo.
        if(tv_doc_blood.getText().toString().trim().equals("待完善")){
            params.put("bloodType", "");
        }else{
            params.put("bloodType", tv_doc_blood.getText().toString().trim());
        }
        params.put("weight", weightVal);
        params.put("height", hightVal);
        if(tv_doc_birth.getText().toString().trim().equals("待完善")){
            params.put("birthday", "");
        }else{
            params.put("birthday", tv_doc_birth.getText().toString().trim());
        }
        if(tv_doc_local.getText().toString().trim().equals("待完善")){
            params.put("location", "");
        }else{
            params.put("location", tv_doc_local.getText().toString().trim());
        }

        String url = AppConfig.SERVER_URL + "/user/modifyUserMsg";
        // The loading indicator is dismissed in onEventMainThread, which runs for every event
        // posted by this request's callbacks.
        showLoading();
        RequestUtils.getInstance().postJsonBody(params, url, new JsonCallback() {
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // The bean is synced with the labels before the success event. That event finishes
                // the activity, so the synced bean is what the reset event carries to other
                // subscribers.
                resetUser();
                EventBus.getDefault().post(new EventBean("tag_modify_user_info_success","用户信息修改成功"));
            }


            @Override
            public void onFailure(String msg) {
                // Failure and exception both post the failure event; the activity stays open so
                // the user can retry.
                EventBus.getDefault().post(new EventBean("tag_modify_user_info_failure",msg));
            }

            @Override
            public void onException(String msg) {
                EventBus.getDefault().post(new EventBean("tag_modify_user_info_failure",msg));
            }
        });
    }

    /**
     * 请求修改头像
     * @param path
     */
    private void reqModifyUserAvatar(String path){
        String url = AppConfig.SERVER_URL + "/user/updateImg";
        showLoading();
        // Uploads the cropped file from local storage; the server's stored path comes back in the
        // response.
        RequestUtils.getInstance().uploadImage(path, url, new JsonCallback() {
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                // The avatar URL is read from data.imgPath. If either key is missing, a failure
                // event is posted and no success event follows.
                String imgPath = "";
                try {
                    JSONObject data = response.getJSONObject("data");
                    imgPath = data.getString("imgPath");
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new EventBean("tag_update_avatar_failure",e.getMessage()));
                    return;
                }
                // The success handler stores this path in the bean through resetAvatar and reloads
                // the avatar from it.
                EventBus.getDefault().post(new EventBean("tag_update_avatar_success",imgPath));

            }


            @Override
            public void onFailure(String msg) {
                // Only onFailure also opens an alert; onException reports through the event alone.
                MyAlert.openAlertDialogMsg(MineUserInfoActivity.this, msg);
                EventBus.getDefault().post(new EventBean("tag_update_avatar_failure",msg));
            }

            @Override
            public void onException(String msg) {
                EventBus.getDefault().post(new EventBean("tag_update_avatar_failure",msg));
            }
        });
    }

    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        // 获取自定义布局文件layout_popupwindow的视图
        View popupView = LayoutInflater.from(this).inflate(
                R.layout.layout_popupwindow, null);
        // 创建PopupWindow实例,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT分别是宽度和高度
        TextView btn_camera = (TextView) popupView.findViewById(R.id.btn_camera);
        TextView btn_photo = (TextView) popupView.findViewById(R.id.btn_photo);
        TextView btn_cancel = (TextView) popupView.findViewById(R.id.btn_cancel);
        // The window is built once, around the first inflated layout, and is not rebuilt on later
        // taps.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置window背景
            popupWindow.setBackgroundDrawable(getResources().getDrawable(
                    android.R.color.transparent));
            //设置pop外部可触摸(true)
            popupWindow.setOutsideTouchable(true);
        }
        View parentView = getWindow().getDecorView();
        // Shown along the bottom edge of the activity's decor view at full width.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        //设置window透明度
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // The activity window is dimmed to half opacity while the popup is open; the dismiss
        // listener puts it back to 1.0.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //设置弹出窗体消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复window透明度
                params.alpha = 1.0F;
                getWindow().setAttributes(params);
            }
        });

        // Camera needs write access to external storage for tempFile. If it is missing, permission
        // is requested and onRequestPermissionsResult opens the camera once it is granted.
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请外部存储权限
                if (ContextCompat.checkSelfPermission(MineUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请读写内存卡内容的权限
                    ActivityCompat.requestPermissions(MineUserInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    goToCamera();
                }

                // The popup closes whether the camera opened or a permission prompt appeared.
                popupWindow.dismiss();
            }
        });

        // Gallery needs read access. It follows the same request-then-continue pattern as the
        // camera button, with its own request code.
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 申请外部存储权限
                if (ContextCompat.checkSelfPermission(MineUserInfoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请读取内存卡内容的权限
                    ActivityCompat.requestPermissions(MineUserInfoActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    goToPhoto();
                }

                popupWindow.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request asks for one permission, so only the first grant result is checked; a
        // denial or an empty result does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToCamera();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToPhoto();
            }
        }
    }

    /**
     * 接受图片
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar flow runs through here in stages. Capture or pick leads to the crop screen,
        // whose result decodes, saves and uploads the image. Results that are not RESULT_OK are
        // ignored at every stage.
        switch (requestCode) {
            case REQUEST_CAPTURE: //调用相机后返回
                if (resultCode == RESULT_OK) {
                    // The capture result carries no data, so the file URI of the tempFile prepared
                    // in goToCamera is used.
                    gotoClipActivity(Uri.fromFile(tempFile));
                }
                break;

            case REQUEST_PICK:  //调用相册后返回
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    gotoClipActivity(uri);
                }
                break;

            case REQUEST_CROP_PHOTO:  //调用自定义裁剪界面后返回
                if(resultCode == RESULT_OK) {
                    // The crop screen returns the image URI in the result intent's data; without
                    // it nothing is previewed or uploaded.
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // The URI is turned into a filesystem path, which Glide, the bitmap decoder
                    // and the upload all use.
                    String cropImagePath = FileManager.getFilePathFromUri(getApplicationContext(), uri);
                    // The decoded bitmap is written back to the same path it was read from before
                    // that path is uploaded.
                    Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
                    if (type == AVATAR_ROUND_TYPE) {
                        Glide.with(MineUserInfoActivity.this).load(cropImagePath)
                                .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_mine_default_avatar))
                                .into(iv_doc_pic);
                    }
                    //保存图片
                    FileManager.getInstance().saveBitmap(bitMap, cropImagePath);
                    //请求网络 修改头像
                    reqModifyUserAvatar(cropImagePath);
                }
                break;
        }
    }

    //这个方法根据类型跳到相应的裁剪界面
    public void gotoClipActivity(Uri uri) {
        // A null URI, for example a pick result without data, ends the flow without opening the
        // crop screen.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        // The crop screen gets the avatar type and the source image, and answers through
        // REQUEST_CROP_PHOTO.
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * 进入相册选择照片 界面
     */
    private void goToPhoto() {
        Logger2.getInstance().log(TAG,"*****************打开图库********************");
        // A chooser over an ACTION_PICK on external images lets the user choose which app picks
        // the photo.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), REQUEST_PICK);
    }

    /**
     * 进入相机 界面
     */
    private void goToCamera() {
        Logger2.getInstance().log(TAG,"*****************打开相机********************");

        // The photo goes into an image directory under external storage, named by the current
        // millisecond timestamp, so each capture gets its own file.
        tempFile = new File(FileManager.ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/image/"), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断版本  大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 若在7.0及以上且targetSdkVersion在24及以上，开始访问需要使用FileProvider将File类型转化为content URI，获取临时访问权限
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(this, "com.eldatia.activity.FileProvider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        } else {
            // Before Android 7.0 a plain file URI is accepted by the camera app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }


    /**
     * 监听事件
     */
    public void initListener() {
        // These rows all go through onClick, which switches on the view id.
        rl_doc_birth.setOnClickListener(this);
        rl_doc_boold.setOnClickListener(this);
        rl_doc_height.setOnClickListener(this);
        rl_doc_local.setOnClickListener(this);
        ll_doc_gender.setOnClickListener(this);
        ll_doc_name.setOnClickListener(this);
        ll_doc_phone.setOnClickListener(this);
        iv_doc_pic.setOnClickListener(this);
        rl_doc_weight.setOnClickListener(this);
        iv_doc_back.setOnClickListener(this);
        // Registration lets onEventMainThread receive the events posted by the network callbacks
        // and other screens; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        btn_mine_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving sends a request only when a label differs from the stored profile; with
                // no changes the tap does nothing.
                if(checkModifyInfo()) {
                    reqModifyUserInfo();
                }
            }
        });

        // Setting a second listener replaces the one set above, so avatar taps open the photo
        // popup instead of reaching onClick.
        iv_doc_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopupWindow();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so events posted after destruction no longer reach this activity.
        EventBus.getDefault().unregister(this);

        //如果popupwindow没有dismiss，强制dismiss
        if (popupWindow != null) {
            // A popup still showing is closed before the reference is dropped.
            if(popupWindow.isShowing())
            {
                popupWindow.dismiss();
            }
            popupWindow =  null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_doc_birth:
                showTimePicker(v);
                break;
            case R.id.rl_doc_boold:
                showBloodType();
                break;
            case R.id.rl_doc_height:
                showStature();
                break;
            case R.id.rl_doc_local:
                showProvince();
                break;
            case R.id.ll_doc_gender:
                showGender();
                break;
            case R.id.ll_doc_name:
                startNickNameActivity();
                break;
            // The phone row takes no action here; the phone label changes only through a
            // "newPhone" event.
            case R.id.ll_doc_phone:
                break;
            case R.id.rl_doc_weight:
                showWeight();
                break;
            case R.id.iv_back:
                // The back icon behaves like the back key. With unsaved changes it asks whether to
                // submit, otherwise it closes.
                if(checkModifyInfo()){
                    MyAlert.openAlertDialogSelect(MineUserInfoActivity.this,
                            getString(R.string.user_info_modify_tips), getString(R.string.post_user_info), new SelectListener() {
                                @Override
                                public void selectOk() {

                                    reqModifyUserInfo();

                                }

                                @Override
                                public void selectCancel() {
                                    finish();

                                }
                            });
                }else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到修改电话号码页面
     */
    private void startSettingPhoneActivity(){
        Intent intent = new Intent(this,MineSettingPhoneActivity.class);
        //tvPhone中的文字，保证在跳转到修改手机号的activity中，界面显示的是原来的手机号
        intent.putExtra("phone",tv_phone_number.getText().toString());
        startActivity(intent);
    }

    /**
     * 跳转到修改昵称页面
     */
    private void startNickNameActivity(){
        // The nickname screen is started without a result code; its new value comes back as a
        // "newNickName" event handled in onEventMainThread.
        Intent intent = new Intent(this,MineSettingNickNameActivity.class);
        //tvNickName中的文字，保证在修改昵称的activity中，界面显示的是原来的昵称
        intent.putExtra("nickName",tv_doc_nick_name.getText().toString());
        startActivity(intent);
    }

    /**
     * 选择性别
     */
    private void showGender() {
        // Chooses which option starts selected. The placeholder or any unknown text falls back to
        // index 0, which is 男.
        String sex = tv_doc_gender.getText().toString();
        int index = 0;
        if(sex.equals("男")){
            index = 0;
        }else if(sex.equals("女")){
            index = 1;
        }
        MyAlert.openAlertDialogRadioButtonByIndex(this, sexs, "请选择性别", tv_doc_gender, new RadioListener() {
            @Override
            public void sendRadioResult(TextView et, int i) {
                //et是性别控件时，设置值
                if (et == tv_doc_gender) {
                    // The label text is what save and change detection read; the tag holds the
                    // matching code as a string.
                    tv_doc_gender.setText(i==0?"男":"女");
                    tv_doc_gender.setTag(R.string.tv_sex,i == 0 ? "1" : "2");
                }
            }
        },index);
    }

    /**
     * 显示时间选择对话框
     * @param v
     */
    private void showTimePicker(View v){
        // Opens the date picker prepared in initBirthday, anchored to the tapped row.
        mTimePicker.show(v);
    }

    /**
     * 初始化血型选取器
     */
    private void initBloodType(){
      PickerUtil.initBloodTypes();
    }

    /**
     * 初始化体重选取器
     */
    private void initWeight(){
        PickerUtil.initWeights();
    }

    /**
     * 初始化生日选取器
     */
    private void initBirthday(){
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is split from its yyyy-MM-dd form. The month is reduced by one because
        // Calendar months start at 0, so a formatted "03" becomes index 2.
        final String[] date = dateFormat.format(new Date()).split("-");
        final Integer year = Integer.parseInt(date[0]);
        final Integer month =  Integer.parseInt(date[1])-1;
        final Integer day = Integer.parseInt(date[2]);
        //默认日期
        Calendar startDate = Calendar.getInstance();
        // Despite its name, this Calendar is the date preselected when the picker opens.
        startDate.set(1990, 0, 1);

        //选择日期范围的起点
        Calendar endDate = Calendar.getInstance();
        // This Calendar is the earliest selectable date, the lower bound passed to setRangDate.
        endDate.set(1900, 0, 1);

        //当前日期
        Calendar currectDate = Calendar.getInstance();
        // Today is the latest selectable date, so no future birthday can be picked.
        currectDate.set(year,month,day);
        //时间选择器
        mTimePicker = new TimePickerBuilder(MineUserInfoActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date is written in the same yyyy-MM-dd form, and saved as it appears
                // in the label.
                tv_doc_birth.setText(dateFormat.format(date));
            }
        }).
                setDate(startDate).
                setRangDate(endDate,currectDate).
                build();
    }

    /**
     * 初始化身高选取器
     */
    private void initStatures(){
        PickerUtil.initHeights();
    }

    /**
     * 初始化省份选取器
     */
    private void initProvince(){
        // Posting to the main-thread handler defers loading the address data until the current
        // work, such as onCreate, has finished.
        myHandler.post(initProvinceRunnable);
    }



    /**
     * 选择身高
     */
    private void showStature(){
        // When the label equals the corvidae string resource, the picker gets an empty
        // preselection; otherwise the current label is passed. The chosen text must keep the "cm"
        // form that checkModifyInfo parses.
        String height = tv_doc_height.getText().toString().trim();
        PickerUtil.showHeightPicker(MineUserInfoActivity.this,
                height.equals(getString(R.string.corvidae))?"":height,
                new PickerUtil.OptionsSelectListener() {
                    @Override
                    public void showOptions(String content) {
                        tv_doc_height.setText(content);
                    }
                });
    }

    /**
     * 使用循环，选择血型
     */
    private void showBloodType(){
        String bloodTypeTip = tv_doc_blood.getText().toString().trim();
        // Same pattern as height. The picked text goes straight into the label and is later
        // compared and sent as it is.
        PickerUtil.showBloodTypePicker(MineUserInfoActivity.this,
                bloodTypeTip.equals(getString(R.string.corvidae))?"":bloodTypeTip,
                new PickerUtil.OptionsSelectListener() {
                    @Override
                    public void showOptions(String content) {
                        tv_doc_blood.setText(content);
                    }
                });
    }

    /**
     * 使用循环选择体重
     */
    private void showWeight(){
        String weightTip = tv_doc_weight.getText().toString().trim();
        // Same pattern again. The picked text must end in a 'k' unit so checkModifyInfo and
        // reqModifyUserInfo can parse it.
        PickerUtil.showWeightPicker(MineUserInfoActivity.this,
                weightTip.equals(getString(R.string.corvidae))?"":weightTip,
                new PickerUtil.OptionsSelectListener() {
                    @Override
                    public void showOptions(String content) {
                        tv_doc_weight.setText(content);
                    }
                });
    }

    /**
     * 显示省份选择器
     */
    private void showProvince(){
        String addressStr = tv_doc_local.getText().toString().trim();
        String province = "";//省份
        String city = "";//城市

        // A label other than the corvidae resource is read as "province city" split on spaces; for
        // example "A B" gives province "A" and city "B". Such a label needs at least one space, or
        // reading the second token throws.
        if(!addressStr.equals(getString(R.string.corvidae))){
            province = addressStr.split(" ")[0];
            city = addressStr.split(" ")[1];
        }
        PickerUtil.showAddressPicker(MineUserInfoActivity.this, province, city, 2,
                new PickerUtil.OptionsSelectListener() {
                    @Override
                    public void showOptions(String address) {
                        tv_doc_local.setText(address);
                    }
                }
                );
    }

    /**
     * 重写返回方法，检查有没有修改，有修改提示要修改不
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(checkModifyInfo()){
                MyAlert.openAlertDialogSelect(MineUserInfoActivity.this,
                        getString(R.string.user_info_modify_tips), getString(R.string.post_user_info), new SelectListener() {
                            @Override
                            public void selectOk() {

                                // After a successful save, the success event finishes the
                                // activity; after a failure the screen stays open.
                                reqModifyUserInfo();

                            }

                            @Override
                            public void selectCancel() {
                                finish();

                            }
                        });
            }else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化省份数据
     */
    private final Runnable initProvinceRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                //初始化省份
                PickerUtil.initAddressData(MineUserInfoActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
                //数据解析异常，就发送个空消息，提示用户
                myHandler.sendEmptyMessage(JSON_PARSE_ERRO);
            }
        }
    };


    /**
     * EventBus calls this method on the main thread for every EventBean posted while the activity
     * is registered. Any visible loading indicator is dismissed first, then the event is routed by
     * its tag; unknown tags, such as the reset tag posted by resetUser, only close the loader.
     */
    public  void onEventMainThread(EventBean eventBean){
        String tag = eventBean.getTag();
        if(isLoadingShow()){
            dismissLoading();
        }
        if (tag.equals("newNickName")) {
            String nickName=eventBean.getMsg();
            tv_doc_nick_name.setText(nickName);
        } else if(tag.equals("newPhone")){
            String phone = eventBean.getMsg();
            tv_phone_number.setText(phone);
        }else if(tag.equals("tag_get_user_info_success")){
            // The bean was already assigned by the request callback, so this only fills the views
            // from it.
            initUserInfo();
        }else if(tag.equals("tag_get_user_info_failure")){
            ToastUtil.showToast(this,"获取用户信息失败");
        }else if(tag.equals("tag_update_avatar_success")){
            ToastUtil.showToast(this,"头像修改成功");
            String avatarUrl = eventBean.getMsg();
            // The event message carries the server image path returned by the upload.
            resetAvatar(avatarUrl);
        }else if(tag.equals("tag_update_avatar_failure")){
            ToastUtil.showToast(this,"头像修改失败："+eventBean.getMsg());
        }else if(tag.equals("tag_modify_user_info_success")){
            ToastUtil.showToast(this,eventBean.getMsg());
            // The success message is shown, then the screen closes because the profile has been
            // saved.
            finish();
        }else if(tag.equals("tag_modify_user_info_failure")){
            ToastUtil.showToast(this,"用户信息更新失败："+eventBean.getMsg());
        }
    }

    /**
     * 修改个人信息后，重置用户信息
     */
    private void resetUser(){
        // Runs after a save succeeds and copies every label into mUserInfo, using the same parsing
        // as the save request and turning placeholders into empty strings.
        String sex = tv_doc_gender.getText().toString();
        int gender = 0;
        if(sex.equals("男")){
            gender = 1;
        }else if(sex.equals("女")){
            gender = 2;
        }
        String height = tv_doc_height.getText().toString().trim();
        String weight = tv_doc_weight.getText().toString().trim();
        int hightVal = height.equals("待完善") ? 0 : Integer
                .parseInt(height.substring(0, height.indexOf("c")));// 拿到数字
        int weightVal = weight.equals("待完善") ? 0 : Integer
                .parseInt(weight.substring(0, weight.indexOf("k")));

        /// set user
        if(tv_doc_nick_name.getText().toString().trim().equals("待完善")){
            mUserInfo.setNickName("");
        }else{
            mUserInfo.setNickName(tv_doc_nick_name.getText().toString().trim());
        }
        mUserInfo.setPhoneNumber(tv_phone_number.getText().toString().trim());//电话
        mUserInfo.setSex(gender);
        if(tv_doc_blood.getText().toString().trim().equals("待完善")){
            mUserInfo.setBloodType("");
        }else{
            mUserInfo.setBloodType(tv_doc_blood.getText().toString().trim());
        }
        mUserInfo.setHeight(hightVal);
        mUserInfo.setWeight(weightVal);
        if(tv_doc_birth.getText().toString().trim().equals("待完善")){
            mUserInfo.setBirthday("");
        }else{
            mUserInfo.setBirthday(tv_doc_birth.getText().toString().trim());//生日
        }
        if(tv_doc_local.getText().toString().trim().equals("待完善")){
            mUserInfo.setLocation("");
        }else{
            mUserInfo.setLocation(tv_doc_local.getText().toString().trim());//所在地
        }
        // The temp reference is pointed at the updated bean again. The reset event is only handled
        // by other subscribers, since no branch here matches its tag.
        mTempUserInfo = mUserInfo;
        EventBus.getDefault().post(new EventBean("tag_reset_user_info","reset seccess",mUserInfo));
    }

    private void resetAvatar(String imgPath){
        // Both names refer to the same bean after initUserInfo, so these two calls set the same
        // field; the avatar is then reloaded from the server path.
        mUserInfo.setHeadImg(imgPath);
        mTempUserInfo.setHeadImg(imgPath);
        //加载图片
        Glide.with(MineUserInfoActivity.this).load(mUserInfo.getHeadImg())
                .apply(new RequestOptions().circleCrop().placeholder(R.mipmap.ic_mine_default_avatar))
                .into(iv_doc_pic);
    }

    /**
     * 通过handler发送消息，在主线程中提示异常
     * WeakReference:如果一个对象只具有弱引用，那么将被垃圾回收期回收
     * 导致handler内存泄漏的内部类加上static，并使用弱引用
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the destroyed activity in memory.
         */
        private final WeakReference<MineUserInfoActivity> mActivty;
        public MyHandler(MineUserInfoActivity activty){
            mActivty = new WeakReference<>(activty);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the activity has been collected, and then nothing is shown.
            MineUserInfoActivity activity = mActivty.get();
            super.handleMessage(msg);
            if(activity != null){
                // Only the province-parse error code is handled; other message codes are ignored.
                if(msg.what == JSON_PARSE_ERRO){
                    //省份数据解析异常
                    ToastUtil.showToast("省份解析异常,稍后重试");
                }
            }

        }
    }

}
