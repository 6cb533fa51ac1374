/*
 * Binds AudioBean rows in a list, showing the name, listen count, favorite icon and a circular
 * cover image loaded with Glide. Tapping the favorite icon flips the row's collectStatus, swaps
 * the icon, and posts a music_collect event, which MusicActivity turns into a server request. When
 * there is no network, the tap only shows a toast.
 */
package com.eldatia.activity.activity.music;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldatia.activity.R;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.audio.model.AudioBean;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.CommonUtil;
import com.eldatia.activity.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter {


    /**
     * Used for the no-network toast and as the Glide request context.
     */
    private Context context;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The base adapter is untyped, so every item in the list must be an AudioBean or this cast
        // fails.
        bindMusic(baseViewHolder, (AudioBean) o);
    }

    public MusicAdapter(int layoutResId, List<AudioBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    protected void bindMusic(BaseViewHolder helper, final AudioBean audio) {
        if (audio == null) {
            return;
        }
        helper.setText(R.id.tv_sleep_music_name, audio.getMusicName());
        final ImageView backgroundBgView = (ImageView) helper.getView(R.id.iv_music_select_bg);
        TextView times = (TextView) helper.getView(R.id.tv_play_times);
        times.setText(audio.getListenNum());
        final ImageView favoriteView = (ImageView) helper.getView(R.id.iv_favo);

        if (audio != null) {
            // With a null status the icon is not set here, so a recycled row keeps whatever icon
            // it showed before.
            if (audio.getCollectStatus() != null) {
                if (audio.getCollectStatus().equals("0")) {
                    favoriteView.setImageResource(R.mipmap.icon_favo);
                } else {
                    favoriteView.setImageResource(R.mipmap.icon_favo_checked);
                }
            }
        }
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {
                    // "0" becomes "1", and any other value, null included, becomes "0". The status
                    // is changed before posting, so addCollect sends the new state.
                    if ("0".equals(audio.getCollectStatus())) {
                        audio.setCollectStatus("1");
                        Log.i("MyFavoriteMusicFragment", "cb_favo send 1 MUSIC_COLLECT " +audio.getMusicName());
                        EventBus.getDefault().post(new EventBean("music_collect", "", audio));
                        favoriteView.setImageResource(R.mipmap.icon_favo_checked);
                    } else {
                        audio.setCollectStatus("0");
                        final String musicType = audio.getMusicType();
                        Log.i("MyFavoriteMusicFragment", "cb_favo send 0 MUSIC_COLLECT " +audio.getMusicName());
                        EventBus.getDefault().post(new EventBean("music_collect", "", audio));
                        favoriteView.setImageResource(R.mipmap.icon_favo);
                    }
                } else {
                    ToastUtil.showToast(context, "网络不可用");
                }
            }
        });

        // Loads the cover as a circle, showing the default disc image until it arrives.
        Glide.with(this.context).load(audio.getMusicImg()).circleCrop().placeholder(R.mipmap.ic_defalut_music_disc).into(backgroundBgView);
    }

}
