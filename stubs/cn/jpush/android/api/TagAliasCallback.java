package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush client's callback of setAliasAndTags (not served by a registry).
 */
public interface TagAliasCallback {

    /** @param code 0 when the alias and tags were set */
    void gotResult(int code, String alias, Set<String> tags);
}
