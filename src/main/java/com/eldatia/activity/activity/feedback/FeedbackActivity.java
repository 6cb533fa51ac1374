/*
 * Collects a feedback text plus up to three images and submits them to the server. On creation it
 * binds views with ButterKnife, sets up a three-column grid of question types and fetches that
 * list, replacing the adapter when the data arrives. Images are picked from the gallery, after a
 * storage-permission request on API 23 and later. Each pick is stored in imagePathSlots at the
 * 1-based currentImageSlot and shown with Glide, and removals shift later images left. Submitting
 * compresses each filled slot into uploadFiles, rejects a total of 10 MiB or more, disables the
 * button and posts the data; failures restore the button.
 */
package com.eldatia.activity.activity.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.FeedBackQuestionType;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.BitmapUtil;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.bt_afb_commit)
    Button mBtAfbCommit;
    @BindView(R.id.fb_back)
    ImageView mBack;
    @BindView(R.id.feedback_scrollview)
    ScrollView mScrollView;
    @BindView(R.id.ed_afb_problem)
    EditText mEdAfbProblem;

    /**
     * 当前正在操作的图片显示位置
     */
    private static int currentImageSlot = 1;

    /**
     * 图片栏各图片路径
     */
    private String[] imagePathSlots = new String[3];


    /**
     * 意见反馈图片
     */
    public static List<String> imagePaths = new ArrayList<String>();


    /**
     * 反馈问题类型集合
     */
    private List<FeedBackQuestionType> questionTypes = new ArrayList<FeedBackQuestionType>();

    @BindView(R.id.iv_afb_1)
    ImageView mIvAfb1;
    @BindView(R.id.iv_afb_cancel_1)
    ImageView mIvAfbCancel1;
    @BindView(R.id.rl_afb_iv_1)
    RelativeLayout mRlAfbIv1;
    @BindView(R.id.iv_afb_2)
    ImageView mIvAfb2;
    @BindView(R.id.iv_afb_cancel_2)
    ImageView mIvAfbCancel2;
    @BindView(R.id.rl_afb_iv_2)
    RelativeLayout mRlAfbIv2;
    @BindView(R.id.iv_afb_3)
    ImageView mIvAfb3;
    @BindView(R.id.iv_afb_cancel_3)
    ImageView mIvAfbCancel3;
    @BindView(R.id.rl_afb_iv_3)
    RelativeLayout mRlAfbIv3;
    @BindView(R.id.tv_afb_current_text)
    TextView mTvAfbCurrentText;

    /**
     * 上层activity的引用
     */
    private Activity activityRef;

    @BindView(R.id.feedback_commitview) //提交按钮
            LinearLayout commitLinearLayout;
    @BindView(R.id.feedback_questionDescribe) //温馨提示
            TextView questionDescribe;
    @BindView(R.id.feedback_type) //反馈类型
            RecyclerView feedbackRecycle;

    //上传的文件
    private List<File> uploadFiles = new ArrayList<>();

    //最后打开的图片文件路径
    private String lastImagePath = "";

    //提交按钮原有文字
    private CharSequence commitButtonText;

    /**
     * activityRef must be set before setupRecycler, which passes it to the adapter. The recycler
     * gets its layout manager and an empty adapter before the server list arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must happen before any bound field is used; the returned Unbinder is released in
        // onDestroy.
        unbinder = ButterKnife.bind(this);
        activityRef = this;
        setupRecycler();
        loadInitialData();
        bindBackButton();
    }

    Unbinder unbinder;

    //监听编辑文本框，当其内容出现变化，统计字数，并展示给用户看
    @OnTextChanged(value = R.id.ed_afb_problem,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void editTextDetailChange(Editable s) {
        int textLength = s.length();
        // Only displays the count against a fixed 500; for example, 37 characters shows 37/500.
        mTvAfbCurrentText.setText(textLength + "/" + 500);
    }

    private void loadInitialData() {
        loadQuestionTypes();
    }

    private void setupRecycler() {
        // Three columns, with every item spanning one cell, so question types fill rows of three.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        feedbackRecycle.setLayoutManager(manager);
        // Starts with the empty list; loadQuestionTypes later installs a new adapter because it
        // replaces the list object rather than filling this one.
        FeedbackQuestionAdapter adapter = new FeedbackQuestionAdapter(activityRef, questionTypes);
        feedbackRecycle.setAdapter(adapter);
    }

    private void bindBackButton() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // imagePaths is static and would otherwise carry paths into the next instance of this
        // screen, so it is cleared here.
        imagePaths.clear();
        uploadFiles.clear();
        imagePathSlots = null;
    }

    @OnClick({R.id.iv_afb_cancel_1,
            R.id.iv_afb_1,
            R.id.rl_afb_iv_1,
            R.id.iv_afb_cancel_2,
            R.id.iv_afb_2,
            R.id.rl_afb_iv_2,
            R.id.iv_afb_cancel_3,
            R.id.iv_afb_3,
            R.id.rl_afb_iv_3,
            R.id.bt_afb_commit})
    @Override
    public void onClick(View v) {
        // Image and cancel views map to slots 1 to 3. The slot RelativeLayouts are bound to this
        // handler but have no case here.
        switch (v.getId()) {
            case R.id.iv_afb_cancel_1:
                removeImage(1);
                break;
            case R.id.iv_afb_1:
                selectImageSlot(1);
                break;
            case R.id.iv_afb_cancel_2:
                removeImage(2);
                break;
            case R.id.iv_afb_2:
                selectImageSlot(2);
                break;
            case R.id.iv_afb_cancel_3:
                removeImage(3);
                break;
            case R.id.iv_afb_3:
                selectImageSlot(3);
                break;
            case R.id.bt_afb_commit: //提交问题
                // Submission needs a non-empty description and a non-empty static imagePaths list;
                // imagePathSlots is not checked here.
                if (TextUtils.isEmpty(mEdAfbProblem.getText()) || imagePaths.isEmpty()) {
                    ToastUtil.showToast(this, getString(R.string.feedback_can_not_be_empty));
                } else {
                    // Only filled slots are compressed. The File for each path returned by
                    // compressImage is added to uploadFiles, and the source size is logged.
                    for (int i = 0; i < imagePathSlots.length; i++) {
                        if (!TextUtils.isEmpty(imagePathSlots[i])) {
                            Logger2.getInstance().log("BitmapUtil", "源文件大小" + new File(imagePathSlots[i]).length());
                            uploadFiles.add(new File(BitmapUtil.compressImage(this, imagePathSlots[i])));
                        }
                    }
                    //上传文件的总大小
                    long uploadSize = 0;
                    for (File uploadFile : uploadFiles) {
                        uploadSize += uploadFile.length();
                    }
                    // The limit is 1024*1024*10 = 10,485,760 bytes, and reaching it exactly is
                    // also rejected. uploadFiles is cleared so a retry compresses again instead of
                    // appending duplicates.
                    if (uploadSize >= 1024 * 1024 * 10) {
                        uploadFiles.clear();
                        Toast.makeText(activityRef, "您上传的体积过大，请选择较小的图片上传。", Toast.LENGTH_SHORT).show();
                    } else {
                        // The original label is saved for resetCommitButton, and disabling the
                        // button blocks a second submit while the request is in flight.
                        commitButtonText = mBtAfbCommit.getText();
                        mBtAfbCommit.setText("正在提交,请稍后...");
                        mBtAfbCommit.setEnabled(false);
                        submitFeedback();
                    }
                }
                break;
        }
    }

    private void selectImageSlot(int imageSlot) {
        currentImageSlot = imageSlot;
        // 2 serves as the permission request code here and as the gallery request code that
        // onActivityResult checks.
        pickImage(2);
    }

    /**
     * Takes a 0-based index matching imagePathSlots, unlike the 1-based currentImageSlot;
     * out-of-range values fall back to the first view.
     */
    private ImageView getImageViewForSlot(int slot) {
        switch (slot) {
            case 0:
                return mIvAfb1;
            case 1:
                return mIvAfb2;
            case 2:
                return mIvAfb3;
            default:
                return mIvAfb1;
        }
    }

    /**
     * 移除图片显示，并根据已显示的图片个数设置外观的显示情况以及根据移除位置已有图片位置重新排列图片
     *
     * @param: removeIndex，图片删除的位置
     */
    private void removeImage(int removeIndex) {
        // Example with images A, B, C and removeIndex 1: count is 3, shifting gives B, C, C, and
        // clearing the last gives B, C, empty. The third view then shows the empty picture, and
        // the redraw loop puts B and C into views one and two.
        currentImageSlot = removeIndex;
        int currentImageCounts = 0;

        //计算旧的图片数量
        for (int i = 0; i < imagePathSlots.length; i++) {
            // The shift below assumes filled slots are packed from index 0, so the count also
            // locates the last filled slot.
            if (!TextUtils.isEmpty(imagePathSlots[i])) {
                currentImageCounts++;
            }
        }

        //重新排列图片路径
        for (int i = removeIndex - 1; i < currentImageCounts - 1; i++) {
            // Each later path moves one slot left, overwriting the removed one.
            imagePathSlots[i] = imagePathSlots[i + 1];
        }
        // After the shift the last formerly filled slot duplicates its left neighbor, so it is
        // emptied.
        imagePathSlots[currentImageCounts - 1] = "";

        //设置各裁剪栏显示外观
        //当当前数量为3的时候，此时长度减1情况为3-1再赋值，否则就是数值-1，再使用外观显示逻辑。
        if (currentImageCounts == 3) {
            //说明移除后图片数量变为2张
            Glide.with(this).load(R.mipmap.image_empty).into(mIvAfb3);
            // With three images the third frame stays visible but shows the empty picture; tapping
            // it picks into slot 3 again.
            mIvAfbCancel3.setVisibility(View.GONE);
        } else if (currentImageCounts == 2) {
            //说明移除后图片数量变为1张
            Glide.with(this).load(R.mipmap.image_empty).into(mIvAfb2);
            mIvAfbCancel2.setVisibility(View.GONE);
            // Going from two images to one, the third frame is hidden, so only one empty frame
            // follows the filled one.
            mRlAfbIv3.setVisibility(View.INVISIBLE);
        } else if (currentImageCounts == 1) {
            //说明删除了最后一张图片，移除图片后图片移除数量变为0
            Glide.with(this).load(R.mipmap.image_empty).into(mIvAfb1);
            mIvAfbCancel1.setVisibility(View.GONE);
            // Going from one image to none, the second frame is hidden and only the first, now
            // empty, frame remains.
            mRlAfbIv2.setVisibility(View.INVISIBLE);
        }

        //移除后的图片重新排列显示
        for (int i = removeIndex - 1; i < imagePathSlots.length; i++) {
            // Only filled slots from the removed position onward are redrawn; earlier views
            // already show the right images.
            if (!TextUtils.isEmpty(imagePathSlots[i])) {
                Glide.with(this).load(imagePathSlots[i]).centerCrop().into(getImageViewForSlot(i));
            }
        }
    }


    /**
     * 打开系统图库选择图片
     * 该方法为打开相册选择器的总方法，判断系统版本，再执行相关操作
     *
     * @param photo 启动回调的id
     */
    private void pickImage(final int photo) {
        // The runtime permission check applies from API 23; older versions open the gallery
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // -1 is PackageManager.PERMISSION_DENIED.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == -1) {
                // The answer arrives in onRequestPermissionsResult under code 2, which opens the
                // gallery when access is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, photo);
            } else {
                openGallery(this);
            }
        } else {
            openGallery(this);
        }
    }

    public void openGallery(Activity activity) {
        // Request code 2 must match the check in onActivityResult.
        PhotoPicker.openAlbum(activity, 2);
    }

    /**
     * 回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, leaving the slots unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (uri == null) {
                return;
            }
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null,
                    null);
            // The media DATA column of the first row gives the file path of the chosen image.
            cursor.moveToFirst();
            lastImagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));

            // A path already in any slot is not stored again, so picking the same photo for slots
            // 1 and 2 leaves slot 2 unchanged.
            if (!Arrays.asList(imagePathSlots).contains(lastImagePath)) {
                // currentImageSlot is 1-based, so slot 3 writes index 2.
                imagePathSlots[currentImageSlot - 1] = lastImagePath;
                showImage(new File(lastImagePath));
            }
            cursor.close();
        }
    }

    //选择相册时直接弹出
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // An empty result array is treated the same as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToast(getString(R.string.need_file_write_read_permission));
                } else {
                    openGallery(this);
                }
                break;
        }
    }

    /**
     * 将选中图片显示在界面上
     */
    private void showImage(File imageFile) {
        // Showing slot n also reveals frame n+1 so the next image can be added; slot 3 has no
        // following frame.
        switch (currentImageSlot) {
            case 1:
                if (mIvAfb1.getVisibility() != View.VISIBLE) {
                    mIvAfb1.setVisibility(View.VISIBLE);
                }
                if (mIvAfbCancel1.getVisibility() != View.VISIBLE) {
                    mIvAfbCancel1.setVisibility(View.VISIBLE);
                }
                if (mRlAfbIv2.getVisibility() != View.VISIBLE) {
                    mRlAfbIv2.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load(imageFile).centerCrop().into(mIvAfb1);
                break;
            case 2:
                if (mIvAfb2.getVisibility() != View.VISIBLE) {
                    mIvAfb2.setVisibility(View.VISIBLE);
                }
                if (mIvAfbCancel2.getVisibility() != View.VISIBLE) {
                    mIvAfbCancel2.setVisibility(View.VISIBLE);
                }
                if (mRlAfbIv3.getVisibility() != View.VISIBLE) {
                    mRlAfbIv3.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load(imageFile).centerCrop().into(mIvAfb2);
                break;
            case 3:
                if (mIvAfb3.getVisibility() != View.VISIBLE) {
                    mIvAfb3.setVisibility(View.VISIBLE);
                }
                if (mIvAfbCancel3.getVisibility() != View.VISIBLE) {
                    mIvAfbCancel3.setVisibility(View.VISIBLE);
                }
                Glide.with(this).load(imageFile).centerCrop().into(mIvAfb3);
                break;
        }
    }

    //进入界面时加载网络数据
    private void loadQuestionTypes() {
        MyAlert.openDialogLoading(activityRef, true);
        RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL + "/appQuestionFeedbackType/getQuestionFeedbackTypeList", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MyAlert.openDialogLoading(activityRef, false);
                try {
                    JSONArray feedBackQuestionType = jsonObject.getJSONArray("data");
                    questionTypes.clear();
                    // The list is replaced by a new object from JsonUtil, so the adapter from
                    // setupRecycler no longer sees it and a new one is bound below.
                    questionTypes = JsonUtil.fromJsonArray(feedBackQuestionType.toString(), FeedBackQuestionType.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger2.getInstance().log("FeedBackActivity", "json transform exception :" + e.getMessage());
                }
                // Runs whether or not parsing succeeded; after a parse error the list is rebound
                // as it stood.
                activityRef.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackQuestionAdapter adapter = new FeedbackQuestionAdapter(activityRef, questionTypes);
                        feedbackRecycle.setAdapter(adapter);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                AppUtils.getInstance().showLoadingAlert(activityRef, error);
                ToastUtil.showToast(FeedbackActivity.this, "网络请求失败！");
            }

            @Override
            public void onException(String error) {
                AppUtils.getInstance().showMessageDialog(activityRef, error);
            }
        });
    }

    //点击提交时提交反馈到服务器
    private void submitFeedback() {
        // Sends the description, the static imagePaths list and the compressed uploadFiles to the
        // add-feedback endpoint.
        RequestUtils.getInstance().submitFeedback(mEdAfbProblem.getText().toString(), imagePaths, uploadFiles, AppConfig.SERVER_URL + "/appQuestionFeedback/addQuestionFeedback", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Shared lists are cleared before finishing so a later feedback screen starts
                // empty.
                imagePaths.clear();
                uploadFiles.clear();
                imagePathSlots = null;
                ToastUtil.showToast(FeedbackActivity.this, getString(R.string.feedback_success));
                FeedbackActivity.this.finish();
            }

            @Override
            public void onFailure(String error) {
                // Failure and exception paths both re-enable the button and drop the compressed
                // files, so the next submit rebuilds them.
                resetCommitButton();
                AppUtils.getInstance().showLoadingAlert(activityRef, error);
                ToastUtil.showToast(FeedbackActivity.this, getString(R.string.feedback_failure));
            }

            @Override
            public void onException(String error) {
                resetCommitButton();
                AppUtils.getInstance().showMessageDialog(activityRef, error);
            }
        });
    }

    //恢复提交按钮并清空待上传文件
    private void resetCommitButton() {
        // Posted to the UI thread because it changes the button; the isDestroyed check skips the
        // update if the screen closed while the request was pending.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                uploadFiles.clear();
                mBtAfbCommit.setText(commitButtonText);
                mBtAfbCommit.setEnabled(true);
            }
        });
    }
}
