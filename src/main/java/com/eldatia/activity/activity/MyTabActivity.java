/*
 * Tab-host activity that calls ActivityStack.push in onCreate and ActivityStack.finish in
 * onDestroy, pairing its lifetime with that stack.
 */
package com.eldatia.activity.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.eldatia.activity.util.lifecycle.ActivityStack;

public class MyTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.finish(this);
    }

}
