package com.syviria.oldapp.dreambook.model;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

/**
 * A hot spot on a page: a button at a position (x across, z down, each from -1 to 1 over the page)
 * whose touch event runs its actions; a custom one was added by the reader (UGC) with its own
 * resource url.
 */
public class Button3D extends BaseAction {
    private String mImageID;
    private int mType;
    private int mButtonType;
    private int mAnimationTypes;
    private MXRConstant.ACTION_TYPE mActionType = MXRConstant.ACTION_TYPE.UN_KNOW;
    private Vector3D mPosition = new Vector3D();
    private Vector3D mScale = new Vector3D(1f, 1f, 1f);
    private String mUrl;
    private String mSource;
    private boolean mCustom;
    private boolean mNewUGC;

    public static final int BUTTON_TYPE_XIAO_MENG = 1;

    /** the kind by the code the add screens pass: 1 video, 2 voice, 4 link, 5 picture, 11 comment, 12 face record */
    public void setActionType(int code) {
        switch (code) {
            case 1:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
                break;
            case 2:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
                break;
            case 4:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
                break;
            case 5:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
                break;
            case 11:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT;
                break;
            case 12:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_FACE_RECORD;
                break;
            default:
                mActionType = MXRConstant.ACTION_TYPE.UN_KNOW;
                break;
        }
    }

    /** a default button of a DIY book (not one the reader added) */
    public boolean isDiyDefault() {
        return "diy_default".equals(mSource);
    }

    public String getImageID() {
        return mImageID;
    }

    public void setImageID(String imageID) {
        mImageID = imageID;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getButtonType() {
        return mButtonType;
    }

    public void setButtonType(int buttonType) {
        mButtonType = buttonType;
    }

    public int getAnimationTypes() {
        return mAnimationTypes;
    }

    public void setAnimationTypes(int animationTypes) {
        mAnimationTypes = animationTypes;
    }

    public MXRConstant.ACTION_TYPE getActionType() {
        return mActionType;
    }

    public void setActionType(MXRConstant.ACTION_TYPE actionType) {
        mActionType = actionType;
    }

    public Vector3D getPosition() {
        return mPosition;
    }

    public void setPosition(Vector3D position) {
        mPosition = position;
    }

    public Vector3D getScale() {
        return mScale;
    }

    public void setScale(Vector3D scale) {
        mScale = scale;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public boolean isCustom() {
        return mCustom;
    }

    public void setIsCustom(boolean isCustom) {
        mCustom = isCustom;
    }

    public boolean isNewUGC() {
        return mNewUGC;
    }

    public void setIsNewUGC(boolean isNewUGC) {
        mNewUGC = isNewUGC;
    }
}
