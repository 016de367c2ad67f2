// Stand-in for the JPush client SDK's TagAliasCallback: the answer to a tag/alias request.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
