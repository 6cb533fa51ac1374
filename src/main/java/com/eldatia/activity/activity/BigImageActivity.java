/*
 * Full-screen image viewer that reads a URL from the "image_url" intent extra and has FinalBitmap
 * load it into the single ImageView. Tapping the image closes the screen.
 */
package com.eldatia.activity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eldatia.activity.R;
import com.eldatia.activity.util.callback.TagClickListener;

import net.tsz.afinal.FinalBitmap;

public class BigImageActivity extends BaseActivity {

    private Activity activity;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_big_image);
        activity = this;
        initView();
    }

    private void initView() {

        imageView = (ImageView) findViewById(R.id.iv_image);
        imageView.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                finish();
            }
        });

        FinalBitmap fb = FinalBitmap.create(activity);
        // A missing extra gives null here, and that value is passed unchanged to
        // FinalBitmap.display.
        String url = getIntent().getStringExtra("image_url");

        fb.display(imageView, url);
    }
}
