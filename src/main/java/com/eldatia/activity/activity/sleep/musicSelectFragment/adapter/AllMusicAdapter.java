/*
 * Binds each Music entry into a list row showing its name, a circular download ring and a round
 * cover image loaded with Glide. Rows marked as checked spin their cover with one shared, endless
 * rotation built in the constructor, while other rows have any running animation cleared.
 */
package com.eldatia.activity.activity.sleep.musicSelectFragment.adapter;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.eldatia.activity.R;
import com.eldatia.activity.bean.Music;
import com.eldatia.activity.view.CircleImageView;

import java.util.List;

public class AllMusicAdapter extends BaseQuickAdapter {

    private Context context;
    private RotateAnimation rotateAnimation;

    public AllMusicAdapter(int layoutResId, List<Music> data, Context context) {
        super(layoutResId, data);
        this.context = context;
        initRotateAnimation();
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The adapter is raw, so items arrive as Object and are cast here; an item that is not a
        // Music would throw ClassCastException.
        Music music = (Music) item;
        bindMusicItem(helper, music);
    }

    protected void bindMusicItem(BaseViewHolder helper, Music music) {
        if (music == null) return;
        helper.setText(R.id.tv_sleep_music_name, music.getMusicName());
        CircleImageView iv_music = helper.getView(R.id.iv_music_select_bg);
        CircleProgressBar progressBar = helper.getView(R.id.iv_music_progress_bar);
        progressBar.setProgressFormatter(null);
        // The ring has only two states, 100 when the track is downloaded and 0 otherwise, with no
        // partial progress.
        if (music.isDownload()) {
            progressBar.setProgress(100);
        } else {
            progressBar.setProgress(0);
        }
        if (music.isCheck()) {
            if (rotateAnimation != null) {
                iv_music.startAnimation(rotateAnimation);
            } else {
                initRotateAnimation();
                iv_music.setAnimation(rotateAnimation);
                iv_music.startAnimation(rotateAnimation);
            }
        } else {
            // Clearing is needed because rows are reused, so a recycled view that spun for a
            // checked track would otherwise keep spinning.
            iv_music.clearAnimation();
        }
        ((RequestBuilder) Glide.with(context).load(music.getMusicImg())
                .placeholder(R.mipmap.ic_defalut_music_disc)).into(iv_music);
    }

    private void initRotateAnimation() {
        // The pivot is half the view's own width and height, so the cover turns about its centre.
        // Linear timing, a 10000 ms turn and a repeat count of -1 (Animation.INFINITE) make it
        // spin steadily without end.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(10000);//设置动画持续时间
        rotateAnimation.setRepeatCount(-1);//设置重复次数
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);//执行前的等待时间
    }
}
