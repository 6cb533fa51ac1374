/*
 * Base activity that drives subclass setup through LayoutInitializer. onCreate sets the content
 * view from getLayout, then calls initView, initData and initListener in that order, and finally
 * tints the status bar with colorPrimary. Subclasses must return a valid layout id from getLayout,
 * and their views exist by the time initView runs.
 */
package com.eldatia.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.eldatia.activity.R;
import com.eldatia.activity.util.InjectUtil;

public abstract class SplashBaseActivity extends FragmentActivity implements View.OnClickListener, LayoutInitializer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initView();
        initData();
        initListener();
        // The status bar is tinted after the subclass hooks run; subclasses can override
        // setStatusBarColor to change it.
        setStatusBarColor();
    }

    public void setStatusBarColor() {
        InjectUtil.applyStatusBar(getWindow(), getResources().getColor(R.color.colorPrimary), 1.0f);
    }

    /**
     * 封装跳转界面的方法
     *
     * @param toActivity 点击后跳转到的类
     */
    public void startActivity(Activity from, Class toActivity) {
        Intent intent = new Intent(from, toActivity);
        startActivity(intent);
    }

    /**
     * 封装跳转界面的方法，按action跳转
     *
     * @param internetAddress 要启动的Intent action
     */
    public void startActivity(String internetAddress) {
        // The string is used as an Intent action; if no activity handles it, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(internetAddress);
        startActivity(intent);
    }

    /**
     * 封装finish的方法
     *
     * @param from 要关闭的界面
     */
    public void finishActivity(Activity from) {
        from.finish();
    }
}
