/*
 * Drives MainActivity's discover and me tabs against a stub server. Rows are found by their exact
 * visible text and clicked, and the check is which activity each click would start. Logging in
 * through TestServer leads to waits for the nickname and coin count. Avatar picks from gallery and
 * camera are answered, then the image, the stored PicPath preference and the server's picture
 * store are checked. The helpers share one sequence: click, idle the main looper, then read the
 * intent Robolectric recorded.
 */
package com.alnetix.bbsr.bband;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnetix.bbsr.bband.activity.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Builds a new MainActivity and takes it through setup to resumed, then selects the tab with
     * the overload below.
     */
    private static MainActivity openTab(int tab) {
        return openTab(Robolectric.buildActivity(MainActivity.class).setup(), tab);
    }

    private static MainActivity openTab(ActivityController<MainActivity> c, int tab) {
        ((TabLayout) c.get().findViewById(R.id.tabs)).getTabAt(tab).select();
        // The tab change only shows after queued main-looper work runs; without idling, lookups
        // could still see the previous page.
        shadowOf(c.get().getMainLooper()).idle();
        return c.get();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text. Buttons are
     * TextViews too, so they match. It returns null when nothing matches, and clickOpens then
     * throws NullPointerException.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String clickOpens(Activity activity, String text) {
        byText(activity.getWindow().getDecorView(), text).performClick();
        // Each call takes one recorded intent off the queue, so consecutive calls check separate
        // clicks. If the click started nothing, this throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void discoverRowsOpenAnalystListAndSearch() {
        MainActivity activity = openTab(2);
        assertEquals(AnalystListActivity.class.getName(), clickOpens(activity, "名师列表"));
        assertEquals(SearchActivity.class.getName(), clickOpens(activity, "搜索老师"));
    }

    @Test
    public void meTabLoginEntryThenNicknameAndCoins() throws Exception {
        MainActivity activity = openTab(3);
        assertEquals(LoginActivity.class.getName(), clickOpens(activity, "登录/注册"));

        // Writes the login into the Account preferences, then opens a new activity so the me tab
        // is built with that login.
        server.login();
        activity = openTab(3);
        TextView coins = (TextView) activity.findViewById(R.id.my_goldnumberTextView);
        // The coin count comes from a background request, so the test polls. The expected values
        // are those of the user the stub server logs in.
        TestServer.waitFor(() -> "168枚金币".equals(coins.getText().toString()));
        assertEquals("老彩民", ((TextView) activity.findViewById(R.id.my_nicknameTextView)).getText().toString());
        assertTrue(activity.findViewById(R.id.loginUserLinearLayout).isShown());
    }

    @Test
    public void settingsRowsAndHelpText() {
        MainActivity activity = openTab(3);
        assertEquals(SettingsActivity.class.getName(), clickOpens(activity, "设置"));
        // clickOpens only records intents, so the settings screen is built separately here to
        // click its own rows.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(NotifySettingActivity.class.getName(), clickOpens(settings, "消息设置"));
        assertEquals(PasswordChangeActivity.class.getName(), clickOpens(settings, "修改密码"));
        assertEquals(MobileBindActivity.class.getName(), clickOpens(settings, "绑定新手机"));

        // Back on the main activity, which is still on the me tab.
        assertEquals(HelpActivity.class.getName(), clickOpens(activity, "帮助"));
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        // Compared with the string resource itself, so the check holds whatever the help text
        // says.
        assertEquals(help.getString(R.string.help_text),
                ((TextView) help.findViewById(R.id.help_textTextView)).getText().toString());
    }

    /** Taps the avatar, picks the dialog's button and answers the started intent with data. */
    private static void pick(MainActivity activity, int button, String action, Intent data) throws Exception {
        activity.findViewById(R.id.my_avatarImageView).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The avatar tap shows a dialog fragment tagged "2222". The idle above lets its
        // transaction commit so it can be found.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("2222");
        dialog.getView().findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(action, started.getAction());
        // Clears earlier toasts; otherwise the previous "上传成功" toast would satisfy the caller's
        // next waitForToast at once.
        ShadowToast.reset();
        // Answers the started intent as if the picker returned RESULT_OK with data, which reaches
        // the activity's result handling.
        shadow.receiveResult(started, Activity.RESULT_OK, data);
        // The pick counts as done once the dialog fragment has been removed.
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("2222") == null);
    }

    @Test
    public void avatarFromGalleryAndCameraIsShownUploadedAndKept() throws Exception {
        // Logged in first, so the upload has a user whose PicPath the server can update.
        server.login();
        MainActivity activity = openTab(3);
        SharedPreferences account = activity.getSharedPreferences("Account", Context.MODE_PRIVATE);
        ImageView avatar = (ImageView) activity.findViewById(R.id.my_avatarImageView);

        // A blank 40x40 bitmap compressed to JPEG gives real image bytes. They are registered
        // under a content uri, so the app can open that uri through its ContentResolver as if the
        // gallery had returned it.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        pick(activity, R.id.pic_select_galleryButton, Intent.ACTION_GET_CONTENT, new Intent().setData(uri));
        TestServer.waitForToast("上传成功");
        assertNotNull(avatar.getDrawable());
        String first = account.getString("PicPath", "");
        // PicPath holds a uri, and its path part is the key under which the stub server keeps the
        // uploaded picture.
        assertTrue(server.server.data.getJSONObject("pictures").containsKey(Uri.parse(first).getPath()));

        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        pick(activity, R.id.pic_select_cameraButton, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        TestServer.waitForToast("上传成功");
        // The camera's "data" bitmap is shown as the same instance, not a copy.
        assertSame(photo, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        String second = account.getString("PicPath", "");
        assertNotEquals(first, second);
        // The stored PicPath must also match the server's first user record.
        assertEquals(second, server.server.data.getJSONArray("users").getJSONObject(0).getString("PicPath"));
        assertTrue(server.server.data.getJSONObject("pictures").containsKey(Uri.parse(second).getPath()));

        // the screen is rebuilt (as on rotation) while a photo uploads; it is kept, and the next one is uploaded too
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Parks requests scheduled on the new-thread scheduler, so the upload sent from this pick
        // stays unsent until release().
        TestServer.hold();
        pick(openTab(c, 3), R.id.pic_select_cameraButton, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        // Destroys and rebuilds the activity while the upload is still held.
        c.recreate();
        // Runs the held upload. Its answer is queued on the main looper, which waitForToast idles.
        TestServer.release();
        TestServer.waitForToast("上传成功");
        String third = account.getString("PicPath", "");
        assertNotEquals(second, third);
        // openTab reads c.get(), which is now the rebuilt activity. Sending the earlier photo
        // bitmap again must still produce a PicPath different from third.
        pick(openTab(c, 3), R.id.pic_select_cameraButton, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
        TestServer.waitForToast("上传成功");
        assertNotEquals(third, account.getString("PicPath", ""));
    }
}
