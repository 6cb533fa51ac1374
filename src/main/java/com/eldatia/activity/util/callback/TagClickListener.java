/*
 * Click handler that reads the clicked view's tag as a String; a non-String tag throws
 * ClassCastException.
 */
package com.eldatia.activity.util.callback;

import android.view.View;

/**
 *  标签点击监听器
 */


public class TagClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
    }
}
