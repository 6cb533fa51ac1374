/*
 * Shows the online music library as two-column square tiles, each with a download icon. A tap on
 * the icon first checks the app-wide AppConfig.isDownloading flag. It then fetches temporary
 * storage credentials from the server's getMusicToken endpoint and hands the tile's object key and
 * package name to OssTransferManager for the download. The flag is set just before the download
 * starts and cleared by each of its three callbacks, so a tap while a download runs is turned away
 * with a toast. Errors at the token step are shown as dialogs.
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
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.OssTransferManager;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.callback.TagClickListener;
import com.eldatia.activity.util.config.AppConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页音乐库列表适配器
 *
 */
public class MusicLibraryAdapter extends BaseAdapter {

    private List<MusicBean> musics;
    private Activity activity;
    /**
     * Tile width in pixels: half of the screen width minus 15dp; for example, (1080 - 45) / 2 =
     * 517 on a 1080px screen at 3x density.
     */
    private int itemSize = 0;

    public MusicLibraryAdapter(Activity activity, List<MusicBean> list) {
        this.activity = activity;
        this.musics = list;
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
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.home_music_library_item, null);
            viewHolder = new ViewHolder();
            viewHolder.albumImage = (ImageView) view.findViewById(R.id.iv_album);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_music_name);
            viewHolder.downloadImage = (ImageView) view.findViewById(R.id.iv_download);

            // Tile height is itemSize plus a fifth (517 + 103 = 620), while the album image is set
            // to an itemSize square.
            view.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize + itemSize / 5));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            viewHolder.albumImage.setLayoutParams(params);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        MusicBean bean = musics.get(position);
        // Logs each bound position.
        Logger2.getInstance().log("position:" + position);
        viewHolder.nameText.setText(bean.getMusicPackageName());
        // The plain tag carries the log string for TagClickListener; the keyed tags below do not
        // replace it.
        viewHolder.downloadImage.setTag("click,首页,音乐库下载:" + bean.getMusicPackageName());
        // The object key and package name are stored as keyed tags. The click handler reads them
        // back from the view rather than from the bean.
        viewHolder.downloadImage.setTag(R.string.iv_music_object_key, bean.getUrl());
        viewHolder.downloadImage.setTag(R.string.iv_music_package_name, bean.getMusicPackageName());
        viewHolder.downloadImage.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Read from the tapped view, not from the bean, and held as finals so that the
                // nested callbacks below can use them.
                final String clickedObjectKey = (String) v.getTag(R.string.iv_music_object_key);
                final String clickedPackageName = (String) v.getTag(R.string.iv_music_package_name);
                // This flag is shared across the app's downloads; while it is set, a tap only
                // shows a toast.
                if (AppConfig.isDownloading) {
                    ToastUtil.showToast(activity, "当前正在下载，请稍后...");
                    return;
                }
                ToastUtil.showToast(activity, "已经加入下载队列，请稍后...");

                // The token request goes to AppConfig.SERVER_URL plus the getMusicToken path, and
                // nothing is downloaded unless the server answers with code 200.
                RequestUtils.getInstance().getRequest(AppConfig.SERVER_URL + "/appMusics/getMusicToken", new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // A code other than 200 goes to the error-dialog branch below.
                            if (result != null && result.getInt("code") == 200) {
                                JSONObject obj = result.getJSONObject("data");
                                String accessKey = obj.getString("accessKeyId");
                                String secretKey = obj.getString("accessKeySecret");
                                // The server's key is spelled endpoInt and must be read exactly
                                // so.
                                String endpoInt = obj.getString("endpoInt");
                                String bucket = obj.getString("bucketName");
                                // Read from the tag when the row was tapped, so a later rebind of
                                // the row does not change which item is downloaded.
                                String objectName = clickedObjectKey;
                                // All five credential fields must be present; a missing one throws
                                // a JSONException, which is caught below and shown as a message.
                                String token = obj.getString("securityToken");
                                // Set only after the credentials are parsed, so a failed token
                                // request leaves the flag clear.
                                AppConfig.isDownloading = true;
                                OssTransferManager.getInstance().downloadFile(activity, endpoInt, accessKey, secretKey, bucket, objectName, token,
                                        clickedPackageName, new JsonCallback() {
                                            @Override
                                            public void onSuccess(JSONObject result) {
                                                // Each of the three outcomes clears the flag; an
                                                // outcome that skipped this would block every later
                                                // download tap.
                                                AppConfig.isDownloading = false;
                                            }

                                            @Override
                                            public void onFailure(String e) {
                                                AppConfig.isDownloading = false;
                                            }

                                            @Override
                                            public void onException(String e) {
                                                AppConfig.isDownloading = false;
                                            }
                                        });
                            } else {
                                // Shows the server's own code and message.
                                AppUtils.getInstance().showErrorDialog(activity, result.getInt("code"), result.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.getInstance().showMessageDialog(activity, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String e) {
                        // Network failure text is passed to showLoadingAlert.
                        AppUtils.getInstance().showLoadingAlert(activity, e);
                    }

                    @Override
                    public void onException(String e) {
                        AppUtils.getInstance().showMessageDialog(activity, e);
                    }
                });

            }
        });



        return view;
    }


    class ViewHolder {
        ImageView albumImage;
        TextView nameText;
        ImageView downloadImage;
    }
}
