/*
 * Cancelable loading dialog that uses the layout_public_loading layout and the DialogAnimator
 * window animation, sized from the screen width that AppUtils reports.
 */
package com.eldatia.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.util.AppUtils;

/**
 * 创建全局Loading对话框
 *
 *
 */

public class LoadingDialog extends Dialog{
    private TextView loadingText;
    public LoadingDialog(Context context) {
        super(context);

        setContentView(R.layout.layout_public_loading);

        loadingText = (TextView) findViewById(R.id.tv_loading);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogAnimator);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Both sides come from the screen width: with a reported width of 1080, the window is 648
        // wide and 432 high. The context must be an Activity, or the casts throw
        // ClassCastException.
        lp.width = (int) (AppUtils.getInstance().getScreenWidth((Activity) context) * 0.6);
        lp.height = (int) (AppUtils.getInstance().getScreenWidth((Activity) context) * 0.4);
        dialogWindow.setAttributes(lp);
    }
}
