/*
 * Lets the user edit a nickname and, on save, publishes the new value on the default EventBus and
 * closes. onCreate sets the layout, then looks up the views, fills the field from the "nickName"
 * intent extra and attaches the click handlers. This order matters because each later step uses
 * the views found first. The save handler rejects an empty, unchanged or disallowed name with a
 * toast. It posts an EventBean keyed "newNickName" only when all three checks pass.
 */
package com.eldatia.activity.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.EventBean;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @describe 设置昵称
 */

public class MineSettingNickNameActivity extends BaseActivity {

    private EditText mEtvNickName;
    private ImageView mIvBack;
    private ImageView mIvSave;
    /**
     * Starts empty when no name was passed; an empty new name is rejected before the unchanged
     * check, so it never matches this default.
     */
    private String mOldNickName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setting);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mEtvNickName = findViewById(R.id.etv_mine_set_phone_number);
        mIvBack = findViewById(R.id.iv_doc_back);
        mIvSave = findViewById(R.id.btn_mine_save);
    }

    private void initData() {
        String nickName = getIntent().getStringExtra("nickName");
        // A null or empty extra leaves the field blank and mOldNickName at "".
        if (nickName != null) {
            if (!"".equals(nickName)){
                mEtvNickName.setText(nickName);
                mOldNickName = nickName;
                // Puts the cursor after the last character so typing appends to the existing name.
                mEtvNickName.setSelection(mEtvNickName.length());
            }
        }
    }

    private void initEvent() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a name of only spaces counts as empty and surrounding spaces never
                // reach the character check.
                String newNickName = mEtvNickName.getText().toString().trim();
                if (newNickName.equals("")){
                    Toast.makeText(MineSettingNickNameActivity.this,"用户名不能为空",Toast.LENGTH_LONG).show();
                }else {
                    // Compared after trimming, so " Tom " against an old "Tom" counts as
                    // unchanged.
                    if (mOldNickName.equals(newNickName)){
                        Toast.makeText(MineSettingNickNameActivity.this,"用户名不能与旧用户名一样",Toast.LENGTH_LONG).show();
                    }else {
                        if (checkAccountMark(newNickName)) {
                            // The new name leaves this screen only through this event; no result
                            // intent is set before finish.
                            EventBus.getDefault().post(new EventBean("newNickName", newNickName));
                            finish();
                        }else {
                            Toast.makeText(MineSettingNickNameActivity.this,"用户名只能包含中文、英文和数字",Toast.LENGTH_LONG).show();
                        }
                    }

                }

            }
        });
    }

    /**
     * @param str 需要检测的字符串
     * @return 字符串恰为单个特殊符号时返回true
     */
    public boolean stringFilter(String str) {
        // The class holds slash, colon, star, question mark, angle brackets, pipe, double quote,
        // newline and tab. matches() needs the whole string to be one such character, so "/" gives
        // true while "a/" gives false.
        String regEx = "[/\\:*?<>|\"\n\t]"; //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /** 只允许中文、英文和数字 */
    public static boolean checkAccountMark(String testString) {
        // Accepts one or more ASCII letters, digits or CJK ideographs in U+4E00 to U+9FA5 across
        // the whole string. For example, "张三abc9" passes, while "Tom_1" fails on the underscore
        // and "a b" fails on the space.
        Pattern p = Pattern.compile("^[a-zA-Z0-9\\u4E00-\\u9FA5]+$");
        Matcher m = p.matcher(testString);
        return m.matches();

    }

}
