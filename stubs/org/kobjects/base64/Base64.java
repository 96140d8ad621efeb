package org.kobjects.base64;

/**
 * Stand-in for the kobjects Base64 codec (not served by a registry): the standard alphabet,
 * through the JDK's codec.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
