package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's entry (not served by a registry).
 */
public class ShareSDK {

    /** the local accounts of the stand-in platforms keep no web cookies */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
