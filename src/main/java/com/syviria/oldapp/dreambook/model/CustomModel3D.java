/*
 * Extends BaseModel with a custom model type and a change marker. Both are kept as strings and
 * both stay null until they are set.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A custom 3D model action.
 */
public class CustomModel3D extends BaseModel {
    private String mCustomModelType;
    private String mCustomModelIsChange;

    public String getCustomModelType() {
        return mCustomModelType;
    }

    public void setCustomModelType(String customModelType) {
        mCustomModelType = customModelType;
    }

    public String getCustomModelIsChange() {
        return mCustomModelIsChange;
    }

    public void setCustomModelIsChange(String customModelIsChange) {
        mCustomModelIsChange = customModelIsChange;
    }
}
