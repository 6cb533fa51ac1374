/*
 * Covers three standalone screens: the article page with its banner header, the web page that
 * loads the URL passed in its intent, and the device store. Each test starts its activity directly
 * with AppDriver.start, and follow is called after anything that starts another activity so that
 * top returns the new one. Only the article test needs a logged-in user.
 */
package com.eldatia.activity.activity.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.BigImageActivity;
import com.eldatia.activity.activity.MarketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article page with its banner header, the web page, and the device store with its big image and seller link. */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {

    @Test
    public void homePageLoadsItsBannerAndFirstArticlesAndOpensATappedOne() throws Exception {
        AppDriver.backend().addUser("13600000021", "secret1");
        com.eldatia.activity.util.config.AppConfig.token = AppDriver.backend().login("13600000021");
        AppDriver app = AppDriver.start(HomePageActivity.class, new Intent());
        // On the first page the title shows twice, once in the banner and once as the first
        // article row.
        app.until(() -> app.texts().stream().filter("睡前一小时远离手机屏幕"::equals).count() == 2);
        RecyclerView list = app.top().findViewById(R.id.rv_home_article);
        // One header row for the banner plus ten articles on the first page.
        assertEquals(1 + 10, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // the second article, under the banner
        // follow takes over the activity started by the click, so until and top then look at the
        // article screen.
        app.follow();
        app.until(() -> app.texts().contains("规律作息是好睡眠的基础")).top(ArticleInfoActivity.class);
    }

    @Test
    public void webPageShowsTheUrlAndBackCloses() throws Exception {
        String url = AppDriver.backend().url() + "/content/img/article-1.png";
        AppDriver app = AppDriver.start(WebViewActivity.class, new Intent().putExtra("url", url));
        // The WebView is the first child placed inside the web_agent_view container.
        WebView web = (WebView) ((LinearLayout) app.top().findViewById(R.id.web_agent_view)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        android.support.v7.widget.Toolbar bar = app.top().findViewById(R.id.toolbar);
        // Clicking each ImageButton in the toolbar presses its navigation button, which closes the
        // page, so the stack is empty after follow.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        app.follow();
        assertTrue(app.stack.isEmpty());
    }

    @Test
    public void storeListsDevicesImageEnlargesBuyOpensTheSeller() throws Exception {
        AppDriver app = AppDriver.start(MarketActivity.class, new Intent());
        app.until(() -> app.texts().contains("SLEEP 脑电睡眠头环"));
        assertTrue(app.texts().contains("899￥"));
        ListView list = app.top().findViewById(R.id.lv_store);
        assertEquals(2, list.getAdapter().getCount());
        // names light on the page's dark ground, the button's white word on its blue
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_store_name)).getCurrentTextColor());
        android.widget.Button buy0 = list.getChildAt(0).findViewById(R.id.btn_buy);
        assertEquals(android.graphics.Color.WHITE, buy0.getCurrentTextColor());
        // 0xFF338EDD is the opaque ARGB colour expected for the buy button's background.
        assertEquals(0xFF338EDD, ((android.graphics.drawable.GradientDrawable) buy0.getBackground().getCurrent()).getColor().getDefaultColor());

        View buy = list.getChildAt(0).findViewById(R.id.btn_buy);
        buy.performClick();
        // The buy button starts an ACTION_VIEW for the seller's page; it is read from the shadow's
        // started intents instead of being followed.
        Intent seller = shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, seller.getAction());
        assertEquals("https://shop.example.com/eldatia/sleep-headband", seller.getDataString());

        app.click(R.id.tv_store_image).top(BigImageActivity.class);
        ImageView image = app.top().findViewById(R.id.iv_image);
        // The enlarged image counts as loaded once its bitmap is 96 pixels wide; tapping it
        // returns to the store.
        app.until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);
        app.click(R.id.iv_image).top(MarketActivity.class);
    }
}
