// Stand-in for the JPush client SDK's JPushInterface: the intent constants the app's
// receiver reads, and setTags, which only records and logs the tags and reports success.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static volatile Set<String> lastTags;

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        lastTags = tags == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        String line = "JPush tags: " + lastTags;
        System.out.println(line);
        Log.i("JPushStandIn", line);
        if (callback != null) {
            callback.gotResult(0, null, tags);
        }
    }

    /** The tags given to the last setTags call (null if none yet). */
    public static Set<String> getTags() {
        return lastTags;
    }
}
