package com.eldatia.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/** Base of the record, sleep and monitor pages: inflates getLayoutId(), binds ButterKnife views, then runs initView() and initData(). */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    /** View set-up (find views, listeners); runs once the view exists. */
    public void initView() {}

    /** Data set-up; runs after initView. */
    public void initData() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    protected View findView(int id) {
        return getView().findViewById(id);
    }

    protected void navigateTo(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
