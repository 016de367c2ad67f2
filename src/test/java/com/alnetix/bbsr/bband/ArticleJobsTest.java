/*
 * Tests the article screens under Robolectric: the home and 关注 article lists with paging and
 * pull-to-refresh, the article page's praise, favourite, follow and share actions, the favourites
 * and purchased lists, articles opened from a push notification, and answers that arrive late or
 * fail. Helpers find the ArticleListFragment showing a given list number, wait until its ListView
 * holds a given row count, and simulate drags with raw touch events sent to the list's parent.
 * Tests log in and edit the TestServer's JSON data to set up each case, then read it back to
 * verify what the app sent.
 */
package com.alnetix.bbsr.bband;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.activity.AnalystActivity;
import com.alnetix.bbsr.bband.activity.AnalystListActivity;
import com.alnetix.bbsr.bband.activity.ArticleActivity;
import com.alnetix.bbsr.bband.activity.MainActivity;
import com.alnetix.bbsr.bband.activity.MyFavoritesActivity;
import com.alnetix.bbsr.bband.db.DatabaseHelper;
import com.alnetix.bbsr.bband.fragment.ArticleListFragment;
import com.alnetix.bbsr.bband.model.Article;
import com.alnetix.bbsr.bband.utils.TimeUtils;

import cn.jpush.android.api.JPushInterface;
import rx.plugins.RxJavaHooks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
    @Rule
    public TestServer server = new TestServer();

    private JSONObject user() {
        // The first user record, which the tests edit to change the logged-in account's follows
        // and collections.
        return server.server.data.getJSONArray("users").getJSONObject(0);
    }

    /**
     * Builds MainActivity, selects the given tab and then lets pending work run through waitFor
     * before returning.
     */
    private static MainActivity main(int tab) throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        TestServer.waitFor(() -> true);
        return a;
    }

    private static ListFragment fragment(FragmentActivity a, int n) {
        // A fragment counts only when its articleListNumber argument matches and its view exists,
        // since getListView needs the view; until then this returns null and callers keep waiting.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof ArticleListFragment && f.getArguments().getInt("articleListNumber") == n && f.getView() != null)
                return (ListFragment) f;
        return null;
    }

    /** The ListView of the ArticleListFragment showing list n, once it holds that many rows. */
    private static ListView list(FragmentActivity a, int n, int rows) throws Exception {
        // Both checks are repeated inside the wait, so list(a, 0, 20) returns only once the second
        // page of ten has been added.
        TestServer.waitFor(() -> fragment(a, n) != null && fragment(a, n).getListView().getCount() == rows);
        return fragment(a, n).getListView();
    }

    private static TextView tip(FragmentActivity a, int n) {
        return fragment(a, n).getView().findViewById(R.id.center_tip_textTextView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Drags the list's PtrLayout by dy after moving the list to the given row. */
    private static void drag(ListView list, int position, int dy) {
        // Scrolling to the row and then measuring and laying out the whole view tree at its
        // current size puts the list at that row before any touch arrives.
        list.setSelection(position);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        View ptr = (View) list.getParent();
        // The drag starts at the vertical middle, at x 10: DOWN at y, then MOVE and UP at y plus
        // dy, so a dy of -400 pulls up and 400 pulls down.
        float y = ptr.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, i == 0 ? y : y + dy, 0));
    }

    private static Intent next(FragmentActivity a, Class<?> expected) {
        // getNextStartedActivity consumes the intent, so each call checks the next start in order.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void loggedInUserSeesNewArticleCountOnFollowTab() throws Exception {
        server.login();
        // the count is asked for in onCreate; the 关注 list, which resets it, loads once the pages are laid out
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        View decor = c.get().getWindow().getDecorView();
        // The badge view is waited for right after onCreate, before the activity is started and
        // made visible.
        TestServer.waitFor(() -> decor.findViewWithTag("Article_NumberBadgeView") != null);
        c.start().resume().visible();
        TextView badge = (TextView) decor.findViewWithTag("Article_NumberBadgeView");
        // analysts 1 and 3 wrote 13 of the 25 articles
        assertEquals("13", badge.getText().toString());
        assertTrue(badge.isShown());
        TabLayout tabs = (TabLayout) c.get().findViewById(R.id.tabs);
        // The badge shares a parent with the icon in tab 1's custom view, so it sits on that tab.
        assertSame(tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_iconImageView).getParent(), badge.getParent());
    }

    @Test
    public void homeListLoadsPagesCachesAndOpensArticleAndAnalyst() throws Exception {
        MainActivity a = main(0);
        // Paging as the test sees it: ten rows first; pulling up at row 9 adds ten more with
        // article 15 at row 10; at row 19 the last five bring 25; at row 24 the end toast shows;
        // and pulling down at row 0 resets to ten.
        ListView list = list(a, 0, 10);
        assertEquals("彩神老王", text(row(list, 0), R.id.article_list_item_authorTextView));
        assertEquals("双色球", text(row(list, 0), R.id.article_list_item_digestTextView).substring(0, 3));

        drag(list, 9, -400);
        assertEquals(15, ((Article) list(a, 0, 20).getItemAtPosition(10)).getId().intValue());
        drag(list, 19, -400);
        list(a, 0, 25);
        drag(list, 24, -400);
        TestServer.waitForToast("已到文章列表末尾");
        drag(list, 0, 400);
        list(a, 0, 10);

        list.performItemClick(row(list, 1), 1, 0);
        // Row 1 opens article 24, and its avatar opens analyst 4, the author of that row.
        assertEquals(24, next(a, ArticleActivity.class).getIntExtra("id", 0));
        row(list, 1).findViewById(R.id.article_list_item_avatarImageView).performClick();
        assertEquals(4, next(a, AnalystActivity.class).getIntExtra("id", 0));

        // With the server stopped, a new MainActivity still shows the first page, which therefore
        // cannot come from a new answer.
        server.server.stop();
        MainActivity offline = main(0);
        assertEquals("彩神老王", text(row(list(offline, 0, 10), 0), R.id.article_list_item_authorTextView));
    }

    @Test
    public void followTabShowsFollowedAuthorsArticlesOrATipToFindSome() throws Exception {
        server.login();
        // Every row of the first page must be by one of the two followed authors.
        ListView list = list(main(1), 1, 10);
        for (int i = 0; i < 10; i++)
            assertTrue(text(row(list, i), R.id.article_list_item_authorTextView).matches("彩神老王|绿茵军师"));

        // Emptying follows makes the 关注 list show its tip instead of rows.
        user().put("follows", new JSONArray());
        MainActivity a = main(1);
        TestServer.waitFor(() -> fragment(a, 1) != null && tip(a, 1).isShown());
        // pulling up on the empty list asks the server for nothing older and keeps the tip
        int[] requests = {0};
        // The hook counts every Observable subscription during the drag; resetting it in finally
        // keeps it from outliving this test when the drag throws.
        RxJavaHooks.setOnObservableStart((observable, onSubscribe) -> {
            requests[0]++;
            return onSubscribe;
        });
        try {
            drag(fragment(a, 1).getListView(), 0, -400);
            // Idles the main looper for 1.5 seconds so any delayed load or refresh handling has
            // run before counting.
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1500));
        } finally {
            RxJavaHooks.reset();
        }
        assertEquals(0, requests[0]);
        assertTrue(tip(a, 1).isShown());
        tip(a, 1).performClick();
        // The tip opens the analyst list with weiguanzhu set to 1.
        assertEquals(1, next(a, AnalystListActivity.class).getIntExtra("weiguanzhu", 0));
    }

    private static ActivityController<ArticleActivity> open(int id) {
        return Robolectric.buildActivity(ArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", id)).setup();
    }

    private static ArticleActivity loaded(ArticleActivity a) throws Exception {
        // An article counts as loaded once its analyst name text is no longer empty.
        TestServer.waitFor(() -> !text(a.findViewById(android.R.id.content), R.id.article_analystNameTextView).isEmpty());
        return a;
    }

    private ArticleActivity article(int id) throws Exception {
        return loaded(open(id).get());
    }

    @Test
    public void answersAfterLeavingAPageAndFailedLoadsShowNoError() throws Exception {
        // the home list answers after the app was closed
        TestServer.hold();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        TestServer.release();
        TestServer.waitFor(() -> true);

        // an article closed before its answer, and one closed before the check for a short page
        TestServer.hold();
        open(22).destroy();
        TestServer.release();
        ActivityController<ArticleActivity> quick = open(22);
        loaded(quick.get());
        quick.destroy();
        // Half a second of looper time lets the delayed short-page check run after destroy.
        shadowOf(quick.get().getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ShadowToast.getTextOfLatestToast());

        // an article that failed to load leaves its buttons doing nothing
        server.login();
        // Article 999 does not exist, so the load fails with a toast.
        ArticleActivity failed = open(999).get();
        TestServer.waitForToast("不存在的文章");
        failed.findViewById(R.id.favouriteImageButton).performClick();
        failed.findViewById(R.id.article_follow_authorButton).performClick();
        failed.findViewById(R.id.article_author_avatarImagView).performClick();
        TestServer.waitFor(() -> true);
        assertNull(shadowOf(failed).getNextStartedActivity());
        // The load error is the only toast: none of the three taps showed one or started an
        // activity.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void articlePageShowsPraisesCollectsFollowsAndShares() throws Exception {
        ArticleActivity a = article(22);
        // Logged out, both favourite and follow ask for login, each with a new dialog, as
        // assertNotSame checks.
        a.findViewById(R.id.favouriteImageButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此操作需要登录", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        a.findViewById(R.id.article_follow_authorButton).performClick();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("此操作需要登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        server.login();
        // A fresh page after login, so the article is loaded for the logged-in account.
        a = article(22);
        View content = a.findViewById(android.R.id.content);
        assertEquals("大乐透小诸葛", text(content, R.id.article_analystNameTextView));
        JSONObject stored = server.server.data.getJSONArray("articles").getJSONObject(21); // article 22
        // The date is formatted from the stored date_added with pattern MM-dd HH:mm after the 发布于:
        // prefix.
        assertEquals("发布于:" + new java.text.SimpleDateFormat("MM-dd HH:mm").format(stored.getDate("date_added")),
                text(content, R.id.article_post_dateTextView));
        WebView web = a.findViewById(R.id.articleWebView);
        // The WebView gets its HTML through loadDataWithBaseURL, and that data must contain the
        // stored article text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(stored.getString("text")));

        // The praise bar is checked after 500 ms of looper time.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.findViewById(R.id.dianzanLinearLayout).isShown());
        assertEquals("14", text(content, R.id.article_praise_numberTextView));
        View praise = a.findViewById(R.id.article_praiseImageButton);
        // One praise raises the count from 14 to 15 and disables the button, so a second tap
        // cannot be sent.
        praise.performClick();
        TestServer.waitForToast("点赞成功");
        assertEquals("15", text(content, R.id.article_praise_numberTextView));
        assertFalse(praise.isEnabled());

        View favourite = a.findViewById(R.id.favouriteImageButton);
        favourite.performClick();
        TestServer.waitForToast("收藏成功");
        // Favourite toggles: the first tap adds 22 to the user's collections and the second
        // removes it.
        assertTrue(user().getJSONArray("collections").contains(22));
        favourite.performClick();
        TestServer.waitForToast("取消收藏成功");
        assertFalse(user().getJSONArray("collections").contains(22));

        TextView follow = a.findViewById(R.id.article_follow_authorButton);
        follow.performClick();
        TestServer.waitFor(() -> "取消关注".equals(follow.getText().toString()));
        assertTrue(user().getJSONArray("follows").contains(2));
        follow.performClick();
        TestServer.waitFor(() -> "关注".equals(follow.getText().toString()));
        assertFalse(user().getJSONArray("follows").contains(2));

        ViewGroup toolbar = a.findViewById(R.id.toolbar);
        toolbar.getChildAt(toolbar.indexOfChild(favourite) - 1).performClick(); // the share button
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Sharing starts a chooser wrapping the send intent, whose subject is built from the
        // analyst name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("大乐透小诸葛的彩票分析", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static void click(MainActivity a, String entry) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the entry, with no check that it is a button.
        found.get(0).performClick();
    }

    /** The article id of the one row MyFavoritesActivity shows when started with the intent. */
    private static int onlyRow(Intent intent) throws Exception {
        MyFavoritesActivity f = Robolectric.buildActivity(MyFavoritesActivity.class, intent).setup().get();
        // The list number is ArticleType plus one, with 1 as the default type, so the favourites
        // intent below shows list 2.
        return ((Article) list(f, intent.getIntExtra("ArticleType", 1) + 1, 1).getItemAtPosition(0)).getId();
    }

    @Test
    public void meTabOpensFavouritesAndPurchasedArticles() throws Exception {
        MainActivity a = main(3);
        click(a, "我的收藏");
        TestServer.waitForToast("未登录用户无收藏信息");

        server.login();
        click(a, "我的收藏");
        Intent collected = next(a, MyFavoritesActivity.class);
        // The user has collected only article 19 and bought only article 21.
        assertEquals(19, onlyRow(collected));
        click(a, "购买的文章");
        assertEquals(21, onlyRow(next(a, MyFavoritesActivity.class)));

        user().put("collections", new JSONArray());
        MyFavoritesActivity f = Robolectric.buildActivity(MyFavoritesActivity.class, collected).setup().get();
        TestServer.waitFor(() -> fragment(f, 2) != null && tip(f, 2).isShown());
        // With collections emptied, the favourites list shows its tip text instead of rows.
        assertEquals("您暂时没有收藏文章", tip(f, 2).getText().toString());
    }

    @Test
    public void openedNotificationOpensItsArticle() throws Exception {
        Intent notification = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(BuildConfig.APPLICATION_ID)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"articleId\":\"7\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(notification);
        TestServer.waitFor(() -> true);
        // The started intent is taken from the application's shadow, since the broadcast was sent
        // from the application rather than an activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, opened).setup().get();
        TestServer.waitFor(() -> "绿茵军师".equals(text(a.findViewById(android.R.id.content), R.id.article_analystNameTextView)));

        // a notification without an article opens nothing
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(notification).putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(notification).replaceExtras((android.os.Bundle) null));
        TestServer.waitFor(() -> true);
        // Neither a JSON extra without articleId nor a broadcast with no extras at all may start
        // anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void datesCacheAndSecondPraiseRules() throws Exception {
        // Today at 00:00:00.001 reads as 今天 00:00, the previous day at 23:00 as 昨天 23:00, and two
        // days back as month and day with the time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 1);
        assertEquals("今天 00:00", TimeUtils.todayAndYesterday(c.getTime()));
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, 23);
        assertEquals("昨天 23:00", TimeUtils.todayAndYesterday(c.getTime()));
        c.add(Calendar.DATE, -1);
        String day = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 23:00";
        assertEquals(day, TimeUtils.todayAndYesterday(c.getTime()));

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getJsonStr("A"));
        db.addJsonStr("A", "1");
        db.addJsonStr("B", "2");
        // Adding a key again replaces its value rather than adding a row, so the table holds two
        // rows, for A and B.
        db.addJsonStr("A", "3");
        assertEquals("3", db.getJsonStr("A"));
        assertEquals("2", db.getJsonStr("B"));
        assertEquals(2, db.getReadableDatabase().query("jsonstr_entry", null, null, null, null, null, null).getCount());

        server.login();
        ArticleActivity a = article(22);
        // The praise is added to the server data after the page loaded, so the page still offers
        // the button and the server answers with the already-praised toast.
        user().getJSONArray("praised").add(22);
        a.findViewById(R.id.article_praiseImageButton).performClick();
        TestServer.waitForToast("已经点赞过了");
    }
}
