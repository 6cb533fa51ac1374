/*
 * Binds each AudioBean into a music row: name, listen count, a circular cover loaded with Glide,
 * and a favourite icon that reflects collectStatus. Tapping the icon while the network is
 * available flips the status locally, posts a "music_collect" EventBean carrying the song, and
 * swaps the icon. Un-favouriting also adds the song to MusicActivity's bucket for its type, which
 * that type's list fragment checks when shown and then reloads.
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

public class FavoMusicAdapter extends BaseQuickAdapter {
    private Context context;
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The raw base adapter passes items as Object, and each one is cast to AudioBean.
        AudioBean audioBean = (AudioBean) o;
        bindItem(baseViewHolder, audioBean);
    }

    public FavoMusicAdapter(int layoutResId, List<AudioBean> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    protected void bindItem(BaseViewHolder helper, final AudioBean audio) {
        if (audio == null) {
            return;
        }

        helper.setText(R.id.tv_sleep_music_name, audio.getMusicName());
        ImageView ivMusicImg = helper.getView(R.id.iv_music_select_bg);
        TextView tvPlayTimes = helper.getView(R.id.tv_play_times);
        tvPlayTimes.setText(audio.getListenNum());
        final ImageView favoriteIcon = helper.getView(R.id.iv_favo);
//        收藏状态：1.是收藏，0.是没有收藏
        if (audio != null && audio.getCollectStatus() != null) {
            if (audio.getCollectStatus().equals("0")) {
                favoriteIcon.setImageResource(R.mipmap.icon_favo);
            } else {
                favoriteIcon.setImageResource(R.mipmap.icon_favo_checked);
            }
        }

        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.isNetworkAvailable(MyApplication.getAppContext())) {

                    // A null status fails this check and is handled as favourited: the tap sets it
                    // to "0" and takes the un-favourite path.
                    if ("0".equals(audio.getCollectStatus())) {
                        audio.setCollectStatus("1");
                        Log.i("MyFavoriteMusicFragment", "cb_favo send 1 MUSIC_COLLECT " + audio.getMusicName());
                        EventBus.getDefault().post(new EventBean("music_collect", "", audio));
                        favoriteIcon.setImageResource(R.mipmap.icon_favo_checked);
                    } else {
                        audio.setCollectStatus("0");
//                记录取消收藏的音乐，对应类型的列表据此重新加载
                        String tempType = audio.getMusicType();
                        // The bucket for this song's type is what the list fragment of that type
                        // checks to decide whether to reload.
                        MusicActivity.musicListsByType.get(tempType).add(audio);

                        Log.i("MyFavoriteMusicFragment", "cb_favo send 0 MUSIC_COLLECT " + audio.getMusicName());
                        EventBus.getDefault().post(new EventBean("music_collect", "", audio));
                        favoriteIcon.setImageResource(R.mipmap.icon_favo);
                    }



                } else {
                    // Without a network the status, the icon and the bus are left untouched.
                    ToastUtil.showToast(context, "网络不可用");
                }
            }
        });
        // The placeholder disc shows until the cover image loads.
        Glide.with(context).load(audio.getMusicImg())
                .circleCrop().placeholder(R.mipmap.ic_defalut_music_disc).into(ivMusicImg);
    }
}
