/*
 * Launches MainActivity against a stub server, waits until its article list has rows, then prints
 * the toolbar title, each tab's label and the author, time and digest of every row.
 */
package com.alnetix.bbsr.bband;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnetix.bbsr.bband.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host here: starts the stand-in server, launches MainActivity under Robolectric
 * and prints what its first screen shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Before launch() runs, the rule starts a fresh stub server and points the JVM's HTTP proxy at
     * it, so the activity's requests reach that server; the rule stops it afterwards.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Rows arrive from a background request, so waitFor keeps idling the main looper and polls
        // every 20 ms; it fails with "timed out" after 10 seconds with no row.
        TestServer.waitFor(() -> list.getCount() > 0);
        System.out.println("toolbar: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder names = new StringBuilder("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.append(' ').append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_textTextView)).getText());
        }
        System.out.println(names);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so every position
            // below getCount() is printed, whether or not the ListView has laid it out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.article_list_item_authorTextView)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.article_list_item_datetimeTextView)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.article_list_item_digestTextView)).getText());
        }
    }
}
