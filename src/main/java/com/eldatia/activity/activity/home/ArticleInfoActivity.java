/*
 * Shows one article's details and lets the user favourite or unfavourite it. onCreate registers on
 * EventBus, reads the articleId extra and posts a detail request. A successful parse stores the
 * article and posts "article_info_success", which this activity receives on the main thread to
 * fill the title, author line, HTML body, image and favourite box. Tapping the box sends a
 * collection request, and its result comes back as another event that picks a toast.
 * ignoreFavoriteChange keeps the code's own update of the box from sending that request.
 */
package com.eldatia.activity.activity.home;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.eldatia.activity.R;
import com.eldatia.activity.activity.BaseActivity;
import com.eldatia.activity.bean.Article;
import com.eldatia.activity.bean.EventBean;
import com.eldatia.activity.util.JsonUtil;
import com.eldatia.activity.util.Logger2;
import com.eldatia.activity.util.MyAlert;
import com.eldatia.activity.util.RequestUtils;
import com.eldatia.activity.util.ToastUtil;
import com.eldatia.activity.util.callback.JsonCallback;
import com.eldatia.activity.util.config.AppConfig;
import com.zzhoujay.richtext.RichText;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleInfoActivity extends BaseActivity{

    @BindView(R.id.iv_back) public ImageView mBack;
    @BindView(R.id.tv_article_title) public TextView mArticleTitle;
    @BindView(R.id.tv_article_author)
    public TextView mAuthor;
    @BindView(R.id.tv_article_content)
    public TextView mContent;
    @BindView(R.id.iv_article_default_img) public ImageView mArticleImg;
    @BindView(R.id.cb_favorite) public CheckBox mFavorite;
    @BindView(R.id.web_agent_view) public LinearLayout web_agent_view;

    /**
     * favoriteOperateType only ever holds one of these two objects, so the == checks in
     * onEventMainThread compare references correctly.
     */
    private static Integer FAVORITE_ON = 1;
    private static Integer FAVORITE_OFF = 0;

    /**
     * Detail text of the loaded article, rendered as HTML; it stays empty until a detail response
     * parses.
     */
    private String articleDetail = "";
    /**
     * Both requests share this map, and each clears it before filling it so no keys carry over
     * from the other request.
     */
    private Map<String, Object> requestParams = new HashMap<>();

    /**
     * -1 when the intent has no articleId extra; the request is still sent with that value.
     */
    private int articleId = -1;
    private Article article;
    /**
     * Set when the loaded article's own state changes the box, so that change is not sent to the
     * server; it turns false once that change is swallowed. The back key sets it true again.
     */
    private boolean ignoreFavoriteChange = false;
    /**
     * Written by the checkbox listener before any request and read when the result event arrives,
     * to choose the toast text.
     */
    private static Integer favoriteOperateType = FAVORITE_OFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_info);
        ButterKnife.bind(this);
        // Registered before readArticleId starts the request, so the success event has a
        // subscriber.
        EventBus.getDefault().register(this);

        readArticleId(); //读取articleId参数
        bindListeners();

    }

    private void readArticleId(){
        articleId = getIntent().getIntExtra("articleId", -1);
        requestArticleDetail();
    }

    private void bindListeners(){
        mFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The operation type is recorded even when the change is ignored, so it always
                // matches the box's current state.
                if (checked) {
                    favoriteOperateType = FAVORITE_ON;
                } else {
                    favoriteOperateType = FAVORITE_OFF;
                }

                // Example: the box is unchecked and the article arrives collected.
                // onArticleInfoLoaded sets the flag, setChecked(true) fires this listener once,
                // the flag is used up here and no request goes out. The user's next tap then
                // reaches toggleFavorite.
                if (ignoreFavoriteChange) {
                    ignoreFavoriteChange = false;
                } else {
                    toggleFavorite();
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 请求文章详情
     */
    private void requestArticleDetail(){
        requestParams.clear();
        requestParams.put("acticleId", articleId);  //文章ID
        RequestUtils.getInstance().postJsonBody(requestParams,
                AppConfig.SERVER_URL + "/appRecommend/getAppArticleDetail", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonArticleInfo) {
                Logger2.getInstance().log("ArticleInfoActivity", "banners = " + jsonArticleInfo.toString());

                try{
                    JSONArray data = jsonArticleInfo.getJSONArray("data");
                    // Only the first element is used. An empty array makes get(0) throw
                    // IndexOutOfBoundsException, which the catch below also covers.
                    article = (Article) JsonUtil.fromJsonArray(data.toString(), Article.class).get(0);
                    articleDetail = article.getArticleDetail();
                }catch(JSONException | IndexOutOfBoundsException exception){
                    exception.printStackTrace();
                    Logger2.getInstance().log("ArticleInfoActivity", "json transform exception :"+exception.getMessage());
                    ToastUtil.showToast(ArticleInfoActivity.this, "文章加载失败");
                    return;
                }
                // Posted only after a successful parse.
                EventBus.getDefault().post(new EventBean("article_info_success", ""));
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(ArticleInfoActivity.this, msg);
            }

            @Override
            public void onException(String msg) {
                ToastUtil.showToast(ArticleInfoActivity.this, msg);
            }
        });
    }


    /**
     * 收藏相关接口
     */
    private void toggleFavorite(){
        requestParams.clear();
        requestParams.put("articleId", articleId);  //文章ID
        requestParams.put("operateType", favoriteOperateType);  //操作类型
        // The loading indicator is dismissed in onEventMainThread, which runs for each of the
        // success and failure events posted below.
        showLoading();


        RequestUtils.getInstance().postJsonBody(requestParams,
                AppConfig.SERVER_URL + "/appArticleCollection/collectArticle", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject){
                // Carries articleId as a string so other subscribers can tell which article
                // changed.
                EventBus.getDefault().post(new EventBean("favority_type_success", articleId+""));
            }

            @Override
            public void onFailure(String msg){
                EventBus.getDefault().post(new EventBean("favority_type_failure", ""));
            }

            @Override
            public void onException(String msg){
                EventBus.getDefault().post(new EventBean("favority_type_failure", ""));
            }

        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; without it EventBus would keep delivering events to
        // the finished activity.
        EventBus.getDefault().unregister(this);
        RichText.clear(this);
    }

    /**
     * EventBus delivers to this onEventMainThread method on the main thread, so view updates are
     * allowed here. Every event, even one whose tag no branch handles, dismisses the loading
     * indicator.
     */
    public void onEventMainThread(EventBean event) {
        String tag = event.getTag();
        dismissLoading();
        if (tag.equals("article_info_success")) {
            onArticleInfoLoaded();
        }
        else if (tag.equals("favority_type_failure")) {
            if (favoriteOperateType == FAVORITE_ON) {
                ToastUtil.show("收藏失败");
            }
            else {
                ToastUtil.show("取消收藏失败");
            }
        }else if (tag.equals("favority_type_success"))  {
            if (favoriteOperateType == FAVORITE_ON) {
                ToastUtil.show("收藏成功");
            }
            else {
                ToastUtil.show("取消收藏成功");
                // This event also comes back to this activity, where no branch matches and it only
                // dismisses loading. Other subscribers receive the article id.
                EventBus.getDefault().post(new EventBean("tag_unfavority_type_success", articleId+""));
            }
        }
    }

    /**
     * Returns early when no article was parsed.
     */
    private void onArticleInfoLoaded(){
        if (article == null) return;
        mArticleTitle.setText(article.getArticleTitle());
        mAuthor.setText(article.getIssuer() + "  " + article.getIssueTime());
        mContent.setText(Html.fromHtml(articleDetail));
        Glide.with(this).load(article.getImgPath()).apply(new RequestOptions().placeholder(R.mipmap.logo_article)).into(mArticleImg);
        // The flag is set only when setChecked will really change the state. If it were set when
        // the states already matched, it would stay true and swallow the user's next tap.
        ignoreFavoriteChange = mFavorite.isChecked() != article.isCollected();
        mFavorite.setChecked(article.isCollected());
    }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      // Set so that a checked change while the screen closes is not sent to the server.
      ignoreFavoriteChange = true;
      MyAlert.openDialogLoading(this, false); //取消弹出框

      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

}
