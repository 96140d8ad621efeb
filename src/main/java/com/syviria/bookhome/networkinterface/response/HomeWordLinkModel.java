package com.syviria.bookhome.networkinterface.response;

/**
 * A word link of the ticker: its name, and where it leads (position type and its content).
 */
public class HomeWordLinkModel {
    private String name;
    private int position;
    private String positionContent;

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getPositionContent() {
        return positionContent;
    }
}
