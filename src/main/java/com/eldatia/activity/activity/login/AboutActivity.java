/*
 * Displays one of two fixed texts. The "type" extra 1, or no extra at all since 1 is the default,
 * shows the user agreement title with its text resource; any other value shows the privacy policy
 * pair. The back arrow only finishes the activity.
 */
package com.eldatia.activity.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_about);

        int type = getIntent().getIntExtra("type", 1);


        findViewById(R.id.iv_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mTitle = findViewById(R.id.title);
        TextView mCon = findViewById(R.id.con);

        if (type == 1) {
            mTitle.setText("用户协议");
            mCon.setText(getResources().getText(R.string.yonghuxieyi));
        } else {
            mTitle.setText("隐私政策");
            mCon.setText(getResources().getText(R.string.yinsi));
        }
    }
}
