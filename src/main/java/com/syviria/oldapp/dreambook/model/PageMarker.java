package com.syviria.oldapp.dreambook.model;

import com.syviria.oldapp.dreambook.util.ARUtil;
import java.io.File;

/**
 * A page a reader added (UGC) or a page of a DIY book: its number and its picture.
 */
public class PageMarker {
    private int mNum;
    private String mURL;

    /** the picture as kept: a path in the book's folder or an absolute one */
    public String getURL() {
        return mURL;
    }

    /** the picture's file: a relative URL lies in the book's folder */
    public String getURL(String guid) {
        if (mURL == null || mURL.startsWith(File.separator)) {
            return mURL;
        }
        return ARUtil.getInstance().getBookAbsolutePath(guid) + mURL;
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mNum = num;
    }

    public void setURL(String URL) {
        mURL = URL;
    }
}
