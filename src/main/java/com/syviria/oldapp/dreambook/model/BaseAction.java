/*
 * Holds the fields every action kind shares: its id, the name and type of the button it is tied
 * to, an operating mode, an ISLI code and where its resource is stored. Subclasses such as Audio
 * and BaseModel add their own fields, and callers tell the kinds apart by their class.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * One action of a book event (config.xml): what a touch or a tracked page does. The kinds extend it.
 */
public class BaseAction {
    private String mID;
    private String mAssociButtonName;
    /**
     * Button type is text, not an enum, so it is compared by string value.
     */
    private String mAssociButtonType;
    private int mOperatingMode;
    private String mCodeISLI;
    private String mResStorePath;
    /**
     * An int code for the storage kind, kept next to the path it qualifies.
     */
    private int mResStoreType;

    public String getID() {
        return mID;
    }

    public void setID(String ID) {
        mID = ID;
    }

    public String getAssociButtonName() {
        return mAssociButtonName;
    }

    public void setAssociButtonName(String associButtonName) {
        mAssociButtonName = associButtonName;
    }

    public String getAssociButtonType() {
        return mAssociButtonType;
    }

    public void setAssociButtonType(String associButtonType) {
        mAssociButtonType = associButtonType;
    }

    public int getOperatingMode() {
        return mOperatingMode;
    }

    public void setOperatingMode(int operatingMode) {
        mOperatingMode = operatingMode;
    }

    public String getCodeISLI() {
        return mCodeISLI;
    }

    public void setCodeISLI(String codeISLI) {
        mCodeISLI = codeISLI;
    }

    public String getResStorePath() {
        return mResStorePath;
    }

    public void setResStorePath(String resStorePath) {
        mResStorePath = resStorePath;
    }

    public int getResStoreType() {
        return mResStoreType;
    }

    public void setResStoreType(int resStoreType) {
        mResStoreType = resStoreType;
    }
}
