/*
 * Binds each Article to a list row: the title, author line and description go into text views, and
 * Glide loads the article image into the logo view using the context passed to the constructor.
 */
package com.eldatia.activity.activity.home.fragment.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldatia.activity.R;
import com.eldatia.activity.bean.Article;

import java.util.List;

public class ArticlesAdapter extends BaseQuickAdapter{
    private Context context;
    public ArticlesAdapter(int layoutResId, List<Article> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The adapter is declared without a type argument, so each item arrives as Object and is
        // cast here; an item that is not an Article throws ClassCastException.
        bindArticle(helper,(Article) item);
    }

    protected void bindArticle(BaseViewHolder helper, Article item) {
        // A null item returns before any view is set, so the row keeps whatever it showed before.
        if(item == null){
            return;
        }
        // The author line joins issuer and issue time with two spaces; for example, issuer "X" and
        // time "Y" give "X  Y".
        helper.setText(R.id.tv_home_article_title,item.getArticleTitle())
                .setText(R.id.tv_home_article_author,item.getIssuer()+"  "+item.getIssueTime())
                .setText(R.id.tv_home_article_content,item.getArticleDesc());
        ImageView imageView = helper.getView(R.id.iv_home_article_logo);
        // The logo_article placeholder shows until the image at imgPath has loaded.
        Glide.with(context).load(item.getImgPath()).apply(new RequestOptions().placeholder(R.mipmap.logo_article)).into(imageView);
    }

}
