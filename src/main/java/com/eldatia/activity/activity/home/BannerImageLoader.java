package com.eldatia.activity.activity.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f_2;
import com.eldatia.activity.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader{
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // The banner must supply ImageViews. Any other view type throws ClassCastException here.
        loadImage(context, path, (ImageView) imageView);
    }

    /**
     * Both chained resource calls use the same mipmap, bg_home_course.
     */
    public void loadImage(Context context, Object path, ImageView imageView){
        ((f_2) ((f_2) c_2.b(context)
            .a(path)
            .a(R.mipmap.bg_home_course))
            .b(R.mipmap.bg_home_course))
            .a(imageView);
    }
}
