package com.syviria.bookhome.networkinterface.response;

/**
 * The shake-egg activity: status 0 while it runs, its icon and the page it opens.
 */
public class SwingEggModel {
    private int status;
    private String icon;
    private String swingEggUrl;

    public int getStatus() {
        return status;
    }

    public String getIcon() {
        return icon;
    }

    public String getSwingEggUrl() {
        return swingEggUrl;
    }
}
