/*
 * Tests the analyst screens under Robolectric: an analyst's profile page, the analyst list with
 * its two tabs, search, the application form, and how JPush tags follow the set of followed
 * analysts. Each test starts activities from MainActivity or builds them directly, waits on the
 * TestServer's answers with waitFor and waitForToast, and checks views, started intents, JPush
 * tags and the first user record in the server data. TestServer.hold and release bracket steps
 * that must happen before an answer arrives, such as taps before a profile loads or a screen
 * closed mid-request.
 */
package com.alnetix.bbsr.bband;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.activity.AnalystActivity;
import com.alnetix.bbsr.bband.activity.AnalystListActivity;
import com.alnetix.bbsr.bband.activity.ApplyAnalystActivity;
import com.alnetix.bbsr.bband.activity.ArticleActivity;
import com.alnetix.bbsr.bband.activity.LoginActivity;
import com.alnetix.bbsr.bband.activity.MainActivity;
import com.alnetix.bbsr.bband.activity.NotifySettingActivity;
import com.alnetix.bbsr.bband.activity.SearchActivity;
import com.alnetix.bbsr.bband.activity.SettingsActivity;
import com.alnetix.bbsr.bband.db.DatabaseHelper;
import com.alnetix.bbsr.bband.model.Analyst;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

import static com.alnetix.bbsr.bband.TestServer.waitFor;
import static com.alnetix.bbsr.bband.TestServer.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalystJobsTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void analystPageShowsProfileFollowsAndOpensArticle() throws Exception {
        server.login();
        // Tags are set to null first, so the later equality check cannot pass on tags left from
        // before.
        JPushInterface.setTags(RuntimeEnvironment.getApplication(), null, null);
        TestServer.hold();
        // The "id" extra selects analyst 2, whose follow state the rest of the test toggles.
        AnalystActivity a = Robolectric.buildActivity(AnalystActivity.class,
                new Intent().putExtra("id", 2)).setup().get();
        // tapped before the profile is in: nothing happens
        a.findViewById(R.id.analyst_followButton).performClick();
        assertTrue(a.findViewById(R.id.analyst_followButton).isEnabled());
        TestServer.release();
        waitFor(() -> "大乐透小诸葛".equals(text(a, R.id.analyst_nicknameTextVeiw)));
        assertEquals("大乐透前区走势研究，每期精选胆拖方案", text(a, R.id.analyst_briefTextVeiw));
        assertEquals("每天1条", text(a, R.id.analyst_dayarticlenubmerTextView));
        assertEquals("文章6条", text(a, R.id.analyst_articlenubmerTextView));
        assertEquals("关注0人", text(a, R.id.analyst_followernubmerTextView));

        a.findViewById(R.id.analyst_followButton).performClick();
        waitFor(() -> "取消关注".equals(text(a, R.id.analyst_followButton)));
        assertTrue(follows().contains(2));
        // Following 2 adds it to the tags the user already had from analysts 1 and 3, as the push
        // test below shows after login.
        waitFor(() -> set("1", "2", "3").equals(JPushInterface.getTags()));
        a.findViewById(R.id.analyst_followButton).performClick();
        waitFor(() -> "关注".equals(text(a, R.id.analyst_followButton)));
        assertFalse(follows().contains(2));

        ((ListView) a.findViewById(R.id.analyst_articlelistListView)).performItemClick(null, 0, 0);
        // Row 0 of analyst 2's article list is article 22, and the started intent carries that id.
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(22, article.getIntExtra("id", 0));
    }

    @Test
    public void analystListFollowsFromUnfollowedTabAndListsFollowed() throws Exception {
        server.login();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.shouyemingshiImageButton).performClick();
        AnalystListActivity a = next(main, AnalystListActivity.class);
        // For the logged-in user two analysts start unfollowed; following the first leaves one,
        // and the other tab then lists three followed ones.
        waitFor(() -> list(a).getCount() == 2);
        View row = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("大乐透小诸葛", ((TextView) row.findViewById(R.id.analyst_list_item_nicknameTextView)).getText());
        row.findViewById(R.id.analyst_list_followButton).performClick();
        waitFor(() -> list(a).getCount() == 1);
        assertTrue(follows().contains(2));

        ((TabLayout) a.findViewById(R.id.analyst_listTabLayout)).getTabAt(1).select();
        waitFor(() -> list(a).getCount() == 3);

        // rebuilt (as on rotation) on the 已关注 tab, it stays there and 未关注 still switches
        ActivityController<AnalystListActivity> c = Robolectric.buildActivity(AnalystListActivity.class).setup();
        ((TabLayout) c.get().findViewById(R.id.analyst_listTabLayout)).getTabAt(1).select();
        waitFor(() -> list(c.get()).getCount() == 3);
        // recreate saves and restores instance state, so the "tab" value written in
        // onSaveInstanceState brings back tab 1.
        c.recreate();
        TabLayout tabs = (TabLayout) c.get().findViewById(R.id.analyst_listTabLayout);
        assertEquals(1, tabs.getSelectedTabPosition());
        // Selecting tab 0 afterwards still swaps in the one-row list, so the tab listener survives
        // recreation.
        tabs.getTabAt(0).select();
        waitFor(() -> list(c.get()).getCount() == 1);
    }

    @Test
    public void analystListAnswersAfterItClosesAreDropped() throws Exception {
        server.login();
        TestServer.hold();
        // The list screen is destroyed while its answer is held, so the answer lands after the
        // screen is gone.
        Robolectric.buildActivity(AnalystListActivity.class).setup().destroy();
        TestServer.release();
        // The condition is always true, so this call is used only for what waitFor does before
        // testing it.
        waitFor(() -> true);

        ActivityController<AnalystListActivity> c = Robolectric.buildActivity(AnalystListActivity.class).setup();
        waitFor(() -> list(c.get()).getCount() == 2);
        TestServer.hold();
        list(c.get()).getAdapter().getView(0, null, list(c.get())).findViewById(R.id.analyst_list_followButton).performClick();
        // The follow tap is sent but the screen is destroyed before its answer; the server still
        // records the follow, and no toast may appear.
        c.destroy();
        TestServer.release();
        waitFor(() -> true);
        assertTrue(follows().contains(2));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analystListLoggedOutKeepsToUnfollowedTab() throws Exception {
        // a stored answer without the list does not keep the server's list from showing
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addJsonStr("FrentService.GetUnFollowedAuthors", "{\"Code\":\"0000\"}");
        // Logged out, the list shows four analysts even with the stored answer in place.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 of MainActivity holds the "名师列表" entry that opens the list.
        click(main, "名师列表");
        AnalystListActivity a = next(main, AnalystListActivity.class);
        waitFor(() -> list(a).getCount() == 4);
        TabLayout tabs = (TabLayout) a.findViewById(R.id.analyst_listTabLayout);
        tabs.getTabAt(1).select();
        waitForToast("未登录用户只能加载未关注老师");
        // Asking for tab 1 while logged out shows the toast and leaves tab 0 selected with its
        // four rows.
        waitFor(() -> list(a).getCount() == 4);
        assertEquals(0, tabs.getSelectedTabPosition());
        View row = list(a).getAdapter().getView(0, null, list(a));
        // Logged-out rows hide the follow button entirely with GONE.
        assertEquals(View.GONE, row.findViewById(R.id.analyst_list_followButton).getVisibility());
    }

    @Test
    public void searchByHotWordAndKeywordOpensAnalyst() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.searchImageButton).performClick();
        SearchActivity a = next(main, SearchActivity.class);
        GridLayout hot = (GridLayout) a.findViewById(R.id.analyst_hot_searchGridLayout);
        ListView results = (ListView) a.findViewById(R.id.analyst_searchListView);
        // Four hot words load; tapping the first puts "彩神老王" into the search box and finds one
        // analyst.
        waitFor(() -> hot.getChildCount() == 4);
        hot.getChildAt(0).performClick();
        waitFor(() -> results.getCount() == 1);
        assertEquals("彩神老王", text(a, R.id.analyst_searchEditText));

        ((EditText) a.findViewById(R.id.analyst_searchEditText)).setText("足球");
        a.findViewById(R.id.searchImageButton).performClick();
        // The id is checked as well as the count, since the earlier hot-word search also left
        // exactly one row.
        waitFor(() -> results.getCount() == 1 && ((Analyst) results.getItemAtPosition(0)).getId() == 3);
        results.performItemClick(null, 0, 0);
        Intent analyst = shadowOf(a).getNextStartedActivity();
        assertEquals(AnalystActivity.class.getName(), analyst.getComponent().getClassName());
        assertEquals(3, analyst.getIntExtra("id", 0));

        ((EditText) a.findViewById(R.id.analyst_searchEditText)).setText("排列五");
        a.findViewById(R.id.searchImageButton).performClick();
        // A search with no match shows the toast and empties the list.
        waitForToast("没有相关老师信息");
        assertEquals(0, results.getCount());
    }

    @Test
    public void applyNeedsRealNameThenIsStored() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        // Runs pending main-looper tasks after the tab change, before views are searched by their
        // text.
        shadowOf(main.getMainLooper()).idle();
        click(main, "申请成为分析师");
        ApplyAnalystActivity a = next(main, ApplyAnalystActivity.class);
        type(a, R.id.mobileEditText, "13900000000");
        type(a, R.id.briefEditText, "十年双色球研究");
        click(a, "提交申请");
        // The missing real name is refused during the click, so the toast is read without waiting.
        assertEquals("真实姓名为必填项", ShadowToast.getTextOfLatestToast());

        type(a, R.id.real_nameEditText, "张三");
        click(a, "提交申请");
        waitForToast("申请成功");
        assertTrue(a.isFinishing());
        // The first stored application must hold the name and number typed into the form.
        JSONObject application = server.server.data.getJSONArray("applications").getJSONObject(0);
        assertEquals("张三", application.getString("RealName"));
        assertEquals("13900000000", application.getString("Mobile"));
    }

    @Test
    public void pushTagsAreFollowedAuthorsAfterLoginAndEmptyWithNotifyOff() throws Exception {
        JPushInterface.setTags(RuntimeEnvironment.getApplication(), null, null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        tabs.getTabAt(3).select();
        shadowOf(main.getMainLooper()).idle();
        click(main, "登录/注册");
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_mobilenumberEditText, TestServer.PHONE);
        type(login, R.id.login_passwordEditText, TestServer.PASSWORD);
        click(login, "登录");
        // After login the tags are the ids of the analysts the user follows, here 1 and 3.
        waitFor(() -> set("1", "3").equals(JPushInterface.getTags()));

        click(main, "设置");
        SettingsActivity settings = next(main, SettingsActivity.class);
        click(settings, "消息设置");
        NotifySettingActivity notify = next(settings, NotifySettingActivity.class);
        Switch push = (Switch) notify.findViewById(R.id.notifysetting_switch);
        // Push starts enabled; one tap turns it off, which empties the tags and stores NotifyPush
        // as false.
        assertTrue(push.isChecked());
        push.performClick();
        waitFor(() -> set().equals(JPushInterface.getTags()));
        // The default of true means this passes only when false was actually stored.
        assertFalse(notify.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("NotifyPush", true));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the last visible view showing the text (a button comes after its screen's title). */
    private static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Fails with an IndexOutOfBoundsException when no view shows the text.
        views.get(views.size() - 1).performClick();
    }

    /**
     * Takes the started intent, checks its target, and builds that activity from the same intent
     * so its extras arrive.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity a) {
        // The list screens put their ListView under android.R.id.list, the id ListFragment
        // expects.
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static HashSet<String> set(String... tags) {
        return new HashSet<>(Arrays.asList(tags));
    }

    private java.util.List<Object> follows() {
        // Reads the follows of the first user record, which the tests use as the logged-in
        // account.
        return server.server.data.getJSONArray("users").getJSONObject(0).getJSONArray("follows");
    }
}
