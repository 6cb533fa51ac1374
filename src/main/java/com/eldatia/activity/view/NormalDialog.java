/*
 * One-button notice dialog. Setters store the title, message, button text and a confirm callback,
 * and onCreate applies them after finding the views. It also clears a shared static flag whenever
 * it is dismissed.
 */
package com.eldatia.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldatia.activity.R;

public class NormalDialog extends Dialog {

    /**
     * Static, so one flag is shared by all instances; this class only sets it to false, in
     * dismiss, and never sets it to true.
     */
    public static boolean isShowing = false;

    private Context context;

    private Button yesButton;

    private TextView titleView, messageView;

    private ConfirmListener confirmListener;

    /**
     * Read once by bindTexts in onCreate, so set them before the first show; a null leaves the
     * layout's own text.
     */
    private String title, message, yesText;

    public NormalDialog(Context context) {
        super(context, R.style.DialogTheme_MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_dialog);
        setCanceledOnTouchOutside(false);//点击外部不隐藏dialog
        findViews();
        bindTexts();
        bindListeners();
    }

    private void bindListeners() {

        // The click only calls the listener, if one is set; the dialog does not close itself.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmListener != null)
                    confirmListener.onConfirm();
            }
        });
    }

    private void bindTexts() {
        if(title != null) titleView.setText(title);
        if(message != null) messageView.setText(message);
        if(yesText != null) yesButton.setText(yesText);
    }

    private void findViews() {
        yesButton = (Button) findViewById(R.id.yes);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A null text keeps the previous text, while the listener is replaced even when null.
     */
    public void setConfirmButton(String text, ConfirmListener listener) {
        if(text != null) yesText = text;
        this.confirmListener = listener;
    }

    /**
     * The flag is cleared after super.dismiss on every dismiss, whichever path triggers it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    public interface ConfirmListener {
        public void onConfirm();
    }

}
