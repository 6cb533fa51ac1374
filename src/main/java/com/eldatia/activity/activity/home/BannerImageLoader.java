/*
 * Loads banner images through Glide, showing the same course background drawable while an image
 * loads and when it fails.
 */
package com.eldatia.activity.activity.home;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eldatia.activity.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader{
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Passes the call to loadImage, which is public and accepts any path type Glide can load.
        loadImage(context, path, imageView);
    }

    public void loadImage(Context context, Object path, ImageView imageView){
        Glide.with(context)
            .load(path)
            .apply(new RequestOptions().placeholder(R.mipmap.bg_home_course)
            .error(R.mipmap.bg_home_course))
            .into(imageView);
    }
}
