/*
 * Provides a layout and a back button that closes the screen with finishActivity. The activity
 * serves as its own click listener, so onClick switches on the view id; only the back button's id
 * does anything. The pvTime picker field is declared here.
 */
package com.eldatia.activity.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.view.TimePickerView;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.SplashBaseActivity;

public class MineDataChooseActivity extends SplashBaseActivity {

    private TextView tv_title_content;//标题
    private ImageView iv_title_bar_back;
    private TimePickerView pvTime;


    @Override
    public void initView() {
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        iv_title_bar_back = (ImageView) findViewById(R.id.iv_title_bar_back);
    }

    @Override
    public void initListener() {
        // The activity itself is the listener, which routes this click to onClick below.
        iv_title_bar_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the back button fall through with no action.
        switch (view.getId()) {
            case R.id.iv_title_bar_back:
                finishActivity(MineDataChooseActivity.this);
                break;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_mine_data_choose;
    }

    @Override
    public void initData() {

    }
}
