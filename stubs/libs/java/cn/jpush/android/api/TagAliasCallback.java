package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush Android client's alias/tags callback (not served by any registry):
 * JPushInterface.setAliasAndTags answers through it with the result code, the alias and the tags.
 * 0 = set, 6002 = timed out (the app then sets again).
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
