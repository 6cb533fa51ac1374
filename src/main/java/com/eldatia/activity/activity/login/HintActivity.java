/*
 * Shows a notice whose text holds two tappable, coloured titles, each opening AboutActivity with
 * type 1 or 2. The caller gets result code 98 from the no button, or 97 from the yes button, which
 * first stores false under the show_Hint preference key.
 */
package com.eldatia.activity.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.prefs.PrefsUtils;

public class HintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_hint);

        TextView mCon2 = findViewById(R.id.tv_con2);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("您可以通过阅读完整版《爱思睡眠软件许可及服务协议》和《隐私政策》了解详尽的条款和内容");
        // Offsets follow the sentence: ten characters precede the first bracketed title, which
        // spans 15 characters at 10 to 24 (end 25 exclusive). 和 sits at 25, and the second title
        // covers 26 to 31 (end 32). Editing the text means recomputing all four ranges.
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#E9EDF0")), 10, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#E9EDF0")), 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each clickable span reuses the range of its colour span, so the tap target matches the
        // coloured title.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(HintActivity.this, AboutActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }, 10, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(HintActivity.this, AboutActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        }, 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        mCon2.setMovementMethod(LinkMovementMethod.getInstance());
        mCon2.setText(sb);

        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(98);
                finish();
            }
        });

        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putBoolean(HintActivity.this, "show_Hint", false);
                setResult(97);
                finish();
            }
        });
    }
}
