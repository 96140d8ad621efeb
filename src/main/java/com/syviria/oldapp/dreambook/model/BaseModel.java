package com.syviria.oldapp.dreambook.model;

/**
 * A model action (common or custom 3D model): the model id names its resource.
 */
public class BaseModel extends BaseAction {
    private String mModelID;
    private String mCaption;

    public String getModelID() {
        return mModelID;
    }

    public void setModelID(String modelID) {
        mModelID = modelID;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }
}
