// Stand-in for Banner 1.4 (com.youth.banner): shows the images in turn, with the title in the titleView child.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private ImageLoader loader;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private int delay = 2000, current;
    private OnBannerListener listener;
    private ImageView imageView;
    private TextView titleText;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            postDelayed(this, delay);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !images.isEmpty()) listener.OnBannerClick(current);
            }
        });
    }

    public Banner setImageLoader(ImageLoader loader) { this.loader = loader; return this; }
    /**
     * The style is ignored in this stub; Banner uses it to choose which indicator and title views
     * it shows.
     */
    public Banner setBannerStyle(int style) { return this; }
    public Banner setImages(List<?> images) { this.images = images; return this; }
    /**
     * Ignored in this stub, which swaps images with no animation; Banner applies the transformer
     * to its ViewPager.
     */
    public Banner setBannerAnimation(Class<?> transformer) { return this; }
    public Banner setBannerTitles(List<String> titles) { this.titles = titles; return this; }
    /**
     * Ignored in this stub; Banner lays out its indicator by this gravity.
     */
    public Banner setIndicatorGravity(int gravity) { return this; }
    public Banner setDelayTime(int delay) { this.delay = delay; return this; }
    public Banner setOnBannerListener(OnBannerListener listener) { this.listener = listener; return this; }

    public Banner start() {
        if (titleText == null) {
            titleText = new TextView(getContext());
            titleText.setTextColor(0xffffffff);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout titleView = null;
            for (int i = 0; i < getChildCount(); i++)
                if (getChildAt(i) instanceof LinearLayout) titleView = (LinearLayout) getChildAt(i);
            if (titleView != null) {
                titleView.bringToFront();
                titleView.addView(titleText);
            } else {
                addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
        }
        removeCallbacks(next);
        show(0);
        if (images.size() > 1) postDelayed(next, delay);
        return this;
    }

    private void show(int position) {
        if (images.isEmpty()) return;
        current = position % images.size();
        if (loader != null) loader.displayImage(getContext(), images.get(current), imageView);
        titleText.setText(current < titles.size() ? titles.get(current) : "");
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
