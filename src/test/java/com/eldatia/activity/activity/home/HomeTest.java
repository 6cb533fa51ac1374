/*
 * Drives HomeActivity's recommend list with its paging and tabs, a refresh with no network, and
 * the favourite box of ArticleInfoActivity together with MyFavoriteActivity. Each test gets a
 * fresh random user whose token goes straight into AppConfig. The rows and tapRow helpers read and
 * click RecyclerView rows by view id on whatever activity is on top, with tapRow also taking over
 * the activity that the click starts.
 */
package com.eldatia.activity.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.eldatia.activity.AppDriver;
import com.eldatia.activity.R;
import com.eldatia.activity.activity.mine.MyFavoriteActivity;
import com.eldatia.activity.util.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home content: the recommend, music and course pages, an article and its favourite box, the favourites. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend backend = AppDriver.backend();
        String phone = "137" + String.format("%08d", (int) (Math.random() * 1e8));
        backend.addUser(phone, "secret1");
        AppConfig.token = backend.login(phone);
    }

    /**
     * Counts the adapter's items, header rows included; on the home list that is the banner row
     * plus the articles loaded so far.
     */
    private static int rows(AppDriver app, int id) {
        return ((RecyclerView) app.top().findViewById(id)).getAdapter().getItemCount();
    }

    /**
     * Scrolls first and runs 100 ms so the row gets laid out, since
     * findViewHolderForAdapterPosition finds no holder for a row that is not laid out; follow then
     * takes over the activity the click starts.
     */
    private static void tapRow(AppDriver app, int id, int position) throws Exception {
        RecyclerView list = app.top().findViewById(id);
        list.scrollToPosition(position);
        app.run(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        app.follow();
    }

    @Test
    public void recommendPagesArticlesBannerAndTabs() throws Exception {
        AppDriver app = AppDriver.start(HomeActivity.class, new Intent());
        // the first page, with the banner (its first title is also the first row's)
        app.until(() -> app.texts().stream().filter("睡前一小时远离手机屏幕"::equals).count() == 2);
        assertEquals(1 + 10, rows(app, R.id.rv_home_article));

        RecyclerView list = app.top().findViewById(R.id.rv_home_article);
        // Scrolling to the last row (position 10) and dragging the refresh layout up by 400 loads
        // the next page, taking the count from 1 + 10 to 1 + 12.
        list.scrollToPosition(10);
        app.run(100).drag(R.id.layout_refresh, -400).until(() -> rows(app, R.id.rv_home_article) == 1 + 12);

        // Position 12 is the last article, one of the two from the second page.
        tapRow(app, R.id.rv_home_article, 12);
        app.until(() -> app.texts().contains("智能唤醒的原理")).top(ArticleInfoActivity.class);
        app.back();

        app.click(R.id.rb_music_lib).until(() -> app.texts().contains("摇篮曲"));
        app.click(R.id.rb_course).until(() -> app.texts().contains("七天改善睡眠"));
        // The course tab is the third page, index 2.
        assertEquals(2, ((ViewPager) app.top().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void offlineRefreshSaysSoAndSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, so it shows the no-network toast
        // and the list keeps only its header row.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver app = AppDriver.start(HomeActivity.class, new Intent()).run(500);
        assertTrue(ShadowToast.showedToast("网络不可用"));
        assertEquals(1, rows(app, R.id.rv_home_article));
    }

    @Test
    public void favouriteBoxAddsAndRemovesFromTheFavourites() throws Exception {
        AppDriver app = AppDriver.start(MyFavoriteActivity.class, new Intent());
        // With nothing saved yet, the favourites page shows the no-favourites toast.
        app.until(() -> "暂时没有收藏的文章".equals(ShadowToast.getTextOfLatestToast()));

        app.top().startActivity(new Intent(app.top(), ArticleInfoActivity.class).putExtra("articleId", 5));
        app.follow();
        app.until(() -> app.texts().contains("咖啡因的影响有多久"));
        assertTrue(app.texts().contains("爱思睡眠  2019-02-13"));
        // Article 5 is not a favourite yet, so its box starts unchecked and checking it adds it.
        assertFalse(((CheckBox) app.top().findViewById(R.id.cb_favorite)).isChecked());
        app.click(R.id.cb_favorite).until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        app.back();

        app.top().startActivity(new Intent(app.top(), MyFavoriteActivity.class));
        app.follow();
        // After the add, the favourites list holds one row; opening it shows the box checked, and
        // unchecking it removes the article, so the list is empty after going back.
        app.until(() -> rows(app, R.id.rv_home_article_favorite) == 1);
        tapRow(app, R.id.rv_home_article_favorite, 0);
        app.until(() -> ((CheckBox) app.top().findViewById(R.id.cb_favorite)).isChecked());
        app.click(R.id.cb_favorite).until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        app.back();
        assertEquals(0, rows(app, R.id.rv_home_article_favorite));
    }
}
