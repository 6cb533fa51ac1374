/*
 * Base for fragments that inflate their layout once, bind it with ButterKnife and load data
 * lazily. onCreateView inflates the subclass layout, binds it, runs initView and sets
 * mViewInflateFinished. setUserVisibleHint then calls loadDataStart the first time the page is
 * both visible and inflated, and mHaveLoadData stops repeats. onActivityCreated calls the
 * refreshNeed hook so subclasses can react once the host is ready.
 */
package com.eldatia.activity.activity.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.eldatia.activity.util.Logger2;

public abstract class BaseFragment extends Fragment {
    public final String TAG=getClass().getSimpleName();
    protected Activity mActivity;
    private View mRootView;//承载fragment布局的view

    public boolean mViewInflateFinished;//view加载完成
    public boolean mLoadDataFinished;//数据加载完成
    public boolean mHaveLoadData=false;//是否加载过数据

    public abstract void loadDataStart();//数据加载开始
    protected abstract int setContentView();//设置fragment布局
    protected abstract void initView();//界面初始化

    public void refreshNeed(){}//宿主activity创建完成后调用
    @Override
    public void onAttach(Context context) {
        Logger2.getInstance().log(TAG,"onAttach");
        super.onAttach(context);
        // The host context is cast to Activity, so attaching to a context that is not an Activity
        // throws ClassCastException.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.getInstance().log(TAG,"onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached root means a recreated view skips inflation, binding and initView,
        // so they run once per fragment instance.
        if (null != mRootView) {
            return mRootView;
        }
        mRootView = inflater.inflate(setContentView(), container, false);
        ButterKnife.bind(this, mRootView);
        initView();
        mViewInflateFinished=true;
        Logger2.getInstance().log(TAG,"onCreateView");
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.getInstance().log(TAG,"onViewCreated");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger2.getInstance().log(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        refreshNeed();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger2.getInstance().log(TAG,"setUserVisibleHint, isVisibleToUser = " +isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // All three conditions must hold. For example, a true hint before onCreateView finds
        // mViewInflateFinished false, so nothing loads here and the subclass's refreshNeed has to
        // pick it up.
        if(false==mHaveLoadData&&isVisibleToUser&&mViewInflateFinished){
            loadDataStart();
            mHaveLoadData=true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected View getContentView() {
        return mRootView;
    }

    /**
     * Only usable after onCreateView, since before that getContentView returns null and this
     * throws NullPointerException. The cast is unchecked, so a wrong T fails at the caller's
     * assignment.
     */
    protected <T extends View> T findViewById(int id) {
        return (T) getContentView().findViewById(id);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }
}
