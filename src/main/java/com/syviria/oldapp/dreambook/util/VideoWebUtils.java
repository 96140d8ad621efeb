package com.syviria.oldapp.dreambook.util;

import java.io.File;

/**
 * The address a web page hot spot opens.
 */
public class VideoWebUtils {

    /**
     * A link with a scheme or a host stays as it is; a link to a page of the book's package
     * ("P01/page.html") becomes a file address in the book's folder.
     */
    public static String convertUrl(String bookGuid, String link) {
        if (link == null || link.contains("://") || link.startsWith("www.")) {
            return link;
        }
        File page = new File(ARUtil.getInstance().getBookAbsolutePath(bookGuid), link);
        return page.isFile() ? "file://" + page.getAbsolutePath() : link;
    }
}
