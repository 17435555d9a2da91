// Stand-in for the JPush SDK (cn.jpush.android.api), which no package registry serves.
package cn.jpush.android.api;

import java.util.Set;

/** Result of setTags: code 0 = set, otherwise an error code. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
