/*
 * Adds four text settings to what BaseModel carries for a 3D model; each is a plain string read
 * and written through its own accessor, null until set and never parsed here, so any meaning of
 * the values lies with the code that reads them.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A 3D model action of the AR mode.
 */
public class Model3D extends BaseModel {
    private String mCommonModelType;
    private String mMovemode;
    private String mCameraBackground;
    private String mDayAndNight;

    public String getCommonModelType() {
        return mCommonModelType;
    }

    public void setCommonModelType(String commonModelType) {
        mCommonModelType = commonModelType;
    }

    public String getMovemode() {
        return mMovemode;
    }

    public void setMovemode(String movemode) {
        mMovemode = movemode;
    }

    public String getCameraBackground() {
        return mCameraBackground;
    }

    public void setCameraBackground(String cameraBackground) {
        mCameraBackground = cameraBackground;
    }

    public String getDayAndNight() {
        return mDayAndNight;
    }

    public void setDayAndNight(String dayAndNight) {
        mDayAndNight = dayAndNight;
    }
}
