/*
 * Checks MainActivity's first screen and then each of its other three tabs in turn, with no stub
 * server rule. It checks the toolbar title and the four tab labels, then selects tabs 1 to 3. It
 * checks the toolbar title, where the login button leads, a hidden button and the visible user
 * layout.
 */
package com.alnetix.bbsr.bband;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.alnetix.bbsr.bband.activity.LoginActivity;
import com.alnetix.bbsr.bband.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTitleTabsAndEachPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("黑牛", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        String[] names = {"首页", "关注", "发现", "我的"};
        for (int i = 0; i < 4; i++) {
            TextView name = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_textTextView);
            assertEquals(names[i], name.getText().toString());
        }

        tabs.getTabAt(1).select();
        // Idling the main looper runs the work the tab selection queued, so the lookups below see
        // the newly selected page.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("关注", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        View login = activity.findViewById(R.id.need_loginButton);
        assertNotNull(login);
        login.performClick();
        // In Robolectric a click only records the started intent. getNextStartedActivity returns
        // that recorded intent, so this names the target class without launching it.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tabs.getTabAt(2).select();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.shouyemingshiImageButton).getVisibility());

        tabs.getTabAt(3).select();
        shadowOf(activity.getMainLooper()).idle();
        // With no login stored, the anonymous layout shows and the logged-in one is gone. isShown
        // also needs every ancestor to be visible.
        assertTrue(activity.findViewById(R.id.anonymousUserLinearLayout).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.loginUserLinearLayout).getVisibility());
    }
}
