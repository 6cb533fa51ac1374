/*
 * Lays out downloaded music packages as square tiles in two columns, marking the package in use
 * and offering deletion. A delete finds the package's folder under FileManager's music directory
 * and asks for confirmation. It then removes the folder and posts the "music delete" string on the
 * default EventBus so that listeners can refresh.
 */
package com.eldatia.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.bean.MusicBean;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.callback.SelectListener;
import com.eldatia.activity.util.callback.TagClickListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 * 我的音乐列表适配器
 *
 */
public class MineMusicAdapter extends BaseAdapter{

    private List<MusicBean> musics;
    private Activity activity;
    /**
     * Tile width in pixels, computed once in the constructor.
     */
    private int itemSize = 0;

    public MineMusicAdapter(Activity activity, List<MusicBean> list) {
        this.activity = activity;
        this.musics = list;
        // Half of the screen width minus 15dp, giving two columns; for example, a 1080px screen at
        // 3x density gives (1080 - 45) / 2 = 517 with integer division.
        itemSize = (AppUtils.getInstance().getScreenWidth(activity) - AppUtils.getInstance().dpToPx(activity, 15.0F)) / 2;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int i) {
        return musics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if(view == null){
            view = activity.getLayoutInflater().inflate(R.layout.mine_music_library_item,null);
            viewHolder = new ViewHolder();
            viewHolder.albumImage = (ImageView)view.findViewById(R.id.iv_album);
            viewHolder.nameText = (TextView)view.findViewById(R.id.tv_music_name);
            viewHolder.deleteText = (TextView)view.findViewById(R.id.tv_delete);
            // The row is a fifth taller than it is wide, with the album image set to a square of
            // itemSize; a width of 517 gives a height of 517 + 103 = 620.
            view.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize + itemSize / 5));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            viewHolder.albumImage.setLayoutParams(params);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // Logs every bound position.
        Logger2.getInstance().log(position+"");
        MusicBean bean = musics.get(position);
        // The package in use gets the "（使用中）" suffix after its name.
        viewHolder.nameText.setText(bean.isUsed() ? bean.getMusicPackageName() + "（使用中）" : bean.getMusicPackageName());
        viewHolder.deleteText.setTag("submit,我的,删除音乐包" + bean.getMusicPackageName());
        // The keyed tag keeps the package name for the delete handler, separate from the plain
        // log-string tag set just above.
        viewHolder.deleteText.setTag(R.string.tv_delete_name,bean.getMusicPackageName());
        final ViewHolder holderRef = viewHolder;
        viewHolder.deleteText.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);


                // The folder path is the music directory, a separator, then the package name read
                // from the tag at tap time.
                File file = new File(FileManager.getInstance().getMusicDir(activity)
                        +File.separator
                        +holderRef.deleteText.getTag(R.string.tv_delete_name));
                // Only an existing directory leads to the confirmation dialog; otherwise the
                // missing path is logged and nothing is deleted.
                if(file.exists() && file.isDirectory()){
                    MyAlert.openAlertDialogSelect(activity, "提示", "确认删除？", new SelectListener() {
                        @Override
                        public void selectOk() {
                            boolean b = FileManager.getInstance().deleteDirectory(file);
                            if(b){
                                MyAlert.openAlertDialogMsg(activity, "删除成功！");
                                // Posted only after a successful delete; a failed delete shows an
                                // alert and posts no event.
                                EventBus.getDefault().post("music delete");
                            }else{
                                MyAlert.openAlertDialogMsg(activity, "删除失败！");
                            }
                        }

                        @Override
                        public void selectCancel() {

                        }
                    });

                }else{
                    Logger2.getInstance().log("音乐包文件夹不存在："+file.getAbsolutePath());
                }
            }
        });
        return view;
    }


    class ViewHolder {
        ImageView albumImage;
        TextView nameText;
        TextView deleteText;
    }
}
