/*
 * Two-button confirm dialog. Callers set the title, message, button texts and yes and no callbacks
 * before showing it. onCreate then inflates the layout, looks up the views, copies the stored
 * texts onto them and attaches click handlers that forward to the callbacks.
 */
package com.eldatia.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldatia.activity.R;

public class DeleteAlertDialog extends Dialog{
    private Context context;
    private Button yesButton, noButton;
    private TextView titleView, messageView;

    private YesListener yesListener;
    private NoListener noListener;

    /**
     * These are held until onCreate, which runs bindTexts once; setters called after the dialog is
     * first created change only these fields, not the shown views. A null leaves the layout's own
     * text.
     */
    private String title, message, yesText, noText;

    public DeleteAlertDialog(Context context) {
        super(context, R.style.DialogTheme_MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_alertdialog);
        setCanceledOnTouchOutside(false);//点击外部不隐藏dialog
        // findViews must come first, because bindTexts and bindListeners both use the view fields
        // it fills.
        findViews();
        bindTexts();
        bindListeners();
    }

    private void bindListeners() {

        // Clicks only call the listener, and a null listener is skipped; the dialog stays open
        // unless the listener dismisses it.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yesListener != null)
                    yesListener.onYes();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noListener != null)
                    noListener.onNo();
            }
        });
    }

    private void bindTexts() {
        if(title != null) titleView.setText(title);
        if(message != null) messageView.setText(message);
        if(yesText != null) yesButton.setText(yesText);
        if(noText != null) noButton.setText(noText);
    }

    private void findViews() {
        yesButton = (Button) findViewById(R.id.yes);
        noButton = (Button)findViewById(R.id.no);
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
     * A null text keeps any earlier text, but the listener is always replaced, so passing null
     * removes the callback.
     */
    public void setYesButton(String text, YesListener listener) {
        if(text != null) yesText = text;
        this.yesListener = listener;
    }

    public void setNoButton(String text, NoListener listener) {
        if(text != null) noText = text;
        this.noListener = listener;
    }

    public interface YesListener {
        public void onYes();
    }

    public interface NoListener {
        public void onNo();
    }
}
