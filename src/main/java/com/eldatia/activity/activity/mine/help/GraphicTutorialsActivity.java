/*
 * Shows a static tutorial layout from its XML resource; its only wired behavior is the back icon,
 * which closes the screen.
 */
package com.eldatia.activity.activity.mine.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.util.callback.TagClickListener;

public class GraphicTutorialsActivity extends BaseActivity {

    private ImageView prevImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_graphic_tutorials);

        initViews();
        initData();
    }

    private void initViews() {
        prevImage = (ImageView) findViewById(R.id.iv_prev);
        prevImage.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                // Runs TagClickListener's own click handling before closing the activity.
                super.onClick(v);
                finish();
            }
        });
    }

    private void initData() {
    }
}
