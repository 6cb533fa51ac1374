/*
 * Binds shop items to rows with an image, name, description, price and a buy button. Tapping the
 * image opens BigImageActivity with the image URL. Tapping buy opens the item's sale URL in an
 * outside viewer through ACTION_VIEW. Images load through FinalBitmap with one default bitmap,
 * decoded in the constructor and shared by every row.
 */
package com.eldatia.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BigImageActivity;
import com.eldatia.activity.bean.MarketStoreBean;
import com.eldatia.activity.util.callback.TagClickListener;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商城商品列表适配器
 *
 */
public class MarketStoreAdapter extends BaseAdapter {

    private List<MarketStoreBean> stores;
    private Activity activity;
    /**
     * Decoded once per adapter and reused by every row as its placeholder image.
     */
    private Bitmap defaultImage;

    public MarketStoreAdapter(Activity activity, List<MarketStoreBean> list) {
        this.activity = activity;
        this.stores = list;
        defaultImage = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.bg_market_item_default);
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int i) {
        return stores.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.market_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_store_name);
            viewHolder.descText = (TextView) view.findViewById(R.id.tv_store_desc);
            viewHolder.priceText = (TextView) view.findViewById(R.id.tv_store_price);
            viewHolder.buyButton = (Button) view.findViewById(R.id.btn_buy);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final MarketStoreBean store = stores.get(position);

        // Unlike the other holder fields, the image view is looked up on every bind, whether the
        // row is new or recycled.
        viewHolder.imageView = (ImageView) view.findViewById(R.id.tv_store_image);

        viewHolder.imageView.setTag("click,商城,点击大图："+store.getStoreName());
        viewHolder.imageView.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                Intent intent = new Intent();
                intent.setClass(activity, BigImageActivity.class);
                intent.putExtra("image_url", store.getImageUrl());
                activity.startActivity(intent);
            }
        });
        // The same default bitmap fills both placeholder slots, so rows still loading and rows
        // that failed to load look alike.
        FinalBitmap.create(activity).display(viewHolder.imageView, store.getImageUrl(), defaultImage, defaultImage);

        viewHolder.nameText.setText(store.getStoreName());
        viewHolder.descText.setText(store.getStoreDesc());
        // The currency sign follows the number; for example, 59 shows "59￥".
        viewHolder.priceText.setText(store.getStorePrice() + "￥");
        // One view carries two tags: the keyed tag holds the sale URL and the plain tag holds the
        // log string for TagClickListener, and neither overwrites the other.
        viewHolder.buyButton.setTag(R.string.sellUrl, store.getSelUrl());
        viewHolder.buyButton.setTag("skip,商城,立即购买" + store.getStoreName());
        final ViewHolder holderRef = viewHolder;
        viewHolder.buyButton.setOnClickListener(new TagClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The URL is read back from the keyed tag at tap time, so it is the one set at the
                // row's latest bind.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(holderRef.buyButton.getTag(R.string.sellUrl).toString()));
                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(it);
            }
        });

        return view;
    }


    class ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView descText;
        TextView priceText;
        Button buyButton;
    }
}
