/*
 * Shared base activity for the app's screens. On creation it registers the instance with
 * ActivityStack, and on destroy it hands it back. Its resources are kept at the default font
 * scale, so the system font-size setting does not resize layouts. It also offers helpers for
 * toasts, navigation, a loading dialog and a device-status alert; both dialogs are built on first
 * use and then reused.
 */
package com.eldatia.activity.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.service.BleSleepManager;
import com.eldatia.activity.util.InjectUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.lifecycle.ActivityStack;
import com.eldatia.activity.view.DeleteAlertDialog;
import com.eldatia.activity.view.LoadingDialog;
import com.eldatia.activity.view.SlideBackLayout;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Built on the first showDialog call and reused by every later call, so its title, message and
     * buttons are set again each time it is shown.
     */
    private DeleteAlertDialog deleteConfirmDialog;

    private SlideBackLayout mSlideBackLayout;	// 左滑动屏幕退出界面

    private List<View> listViews = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.getInstance().log("BaseActivity onCreate:");

        ActivityStack.push(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //没次系统字体缩放大小改变都调用，获取到修复后的Resources，防止字体大小变化
        if (newConfig.fontScale != 1) {
            // Called only for its side effect: it resets a non-default font scale before super
            // handles the new configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();    //防止字体大小手机设置影像
        // Any scale other than 1, e.g. 1.3 from a large-text setting, replaces the configuration
        // with defaults. Every caller of getResources then lays out text at scale 1.
        if (res.getConfiguration().fontScale != 1){
            //非默认值
            android.content.res.Configuration newConfig = new android.content.res.Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /*** 向左滑动退出界面 */
    public void setSlideBack(Context activity) {
        // The layout is built once, from the context of the first call; each call attaches that
        // same instance to the window again.
        if (mSlideBackLayout == null) {
            mSlideBackLayout = new SlideBackLayout(activity);
        }
        mSlideBackLayout.attachToWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Counterpart of ActivityStack.push in onCreate.
        ActivityStack.finish(this);



        // The loading dialog is dismissed and released only when it is showing; a hidden dialog
        // keeps its reference.
        if(isLoadingShow()) {
            dismissLoading();
            loadingDialog=null;
        }

    }

    public void setStatusBarColor(){
        InjectUtil.applyStatusBar(getWindow(), getResources().getColor(R.color.colorPrimaryDark), 1);
    }

    /**
     * 吐司
     * @param txt
     */
    public void showToast(String txt){
        Toast.makeText(BaseActivity.this, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * 跳转
     * @param cont
     * @param cls
     */
    public void startActivity(Activity cont, Class cls){
        Intent intent = new Intent(cont, cls);
        this.startActivity(intent);
    }

    /**
     * 跳转
     * @param cls
     */
    public void startActivity(String cls){
        Intent intent = new Intent(cls);
        this.startActivity(intent);
    }

    /**
     * 关闭
     * @param act
     */
    public void finishActivity( Activity act){
        act.finish();
    }

    /**
     * Null until showLoading first runs; dismissLoading and isLoadingShow both treat null as
     * "nothing shown".
     */
    private Dialog loadingDialog=null;
    public void showLoading(){

        if(loadingDialog==null) {
            loadingDialog =new LoadingDialog(this);
        }

        loadingDialog.show();

    }

    public void dismissLoading(){

        if(loadingDialog!=null) loadingDialog.dismiss();
    }

    public boolean isLoadingShow(){
        if(loadingDialog!=null)
        return loadingDialog.isShowing();
        else return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    public void showDialog() {
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new DeleteAlertDialog(BaseActivity.this);
        }
        if(!deleteConfirmDialog.isShowing()) {
            deleteConfirmDialog.setTitle("提示");

            // The text depends on the static BleSleepManager.connected flag: true gives the
            // low-battery message, false the device-off message.
            deleteConfirmDialog.setMessage(BleSleepManager.connected ? "设备电量低，请及时充电" : "设备已关闭");

            deleteConfirmDialog.setYesButton("知道了", new DeleteAlertDialog.YesListener() {
                @Override
                public void onYes() {
                    deleteConfirmDialog.dismiss();
                }
            });
            deleteConfirmDialog.setNoButton("取消", new DeleteAlertDialog.NoListener() {
                @Override
                public void onNo() {
                    deleteConfirmDialog.dismiss();
                }
            });

            deleteConfirmDialog.show();
        }
        // Both static flags are cleared on every call, even when the dialog was already showing.
        // The next call therefore shows the device-off text unless connected is set to true again.
        BleSleepManager.connected=false;
        BleSleepManager.deviceClosed=false;
    }

}
