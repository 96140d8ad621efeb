package com.syviria.bookhome.networkinterface.response;

/**
 * A shortcut icon of the home template: its name, image and type (what it opens).
 */
public class HomepageNaviModel {
    private String name;
    private String image;
    private int type;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }
}
