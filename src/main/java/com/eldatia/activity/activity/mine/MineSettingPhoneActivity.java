/*
 * Prefills the field from the "phone" extra and leaves it empty when that extra is absent. Save
 * trims the input and checks it with AppUtils.isValidPhone before handing it on. Nothing is
 * written to storage or sent to a server here, so whoever subscribes to the event must keep the
 * number.
 */
package com.eldatia.activity.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.AppUtils;

import de.greenrobot.event.EventBus;

/** Edits the phone number shown on the profile; posts EventBean("newPhone", phone) and closes. */
public class MineSettingPhoneActivity extends BaseActivity {
    private EditText mEtvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        mEtvPhone = findViewById(R.id.etv_mine_set_phone_number);
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) mEtvPhone.setText(phone);
        findViewById(R.id.iv_doc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_mine_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPhone = mEtvPhone.getText().toString().trim();
                // An invalid number keeps the screen open with a long toast and posts nothing.
                if (!AppUtils.isValidPhone(newPhone)) {
                    Toast.makeText(MineSettingPhoneActivity.this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                // The trimmed number travels as the event's msg; subscribers tell this event apart
                // by its tag.
                EventBus.getDefault().post(new EventBean("newPhone", newPhone));
                finish();
            }
        });
    }
}
