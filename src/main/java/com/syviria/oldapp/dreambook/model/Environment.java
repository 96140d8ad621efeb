/*
 * Holds a book's config.xml settings as text plus one mode enum. Each flag string starts as "0",
 * the template id and track mode start as "", and the mode starts as UN_KNOW. A fresh object
 * therefore never returns null until a setter passes null. None of the setters check or parse what
 * they are given.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

/**
 * The book's settings in config.xml.
 */
public class Environment {
    private String mTemplateID = "";
    private String mTrackMode = "";
    /**
     * Stays UN_KNOW until a parser sets a mode, so readers must handle that value.
     */
    private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.UN_KNOW;
    /**
     * The flags are kept as strings, not parsed numbers or booleans, so readers compare them as
     * text against values such as "0".
     */
    private String mCard4DType = "0";
    private String mExistModel = "0";
    private String mContinuousScan = "0";
    private String mProgressBar = "0";
    private String mPromptType = "0";
    private String mRecognitionType = "0";
    private String mModelSwitching = "0";

    /**
     * Returns "" rather than null when config.xml gave no template id.
     */
    public String getTemplateID() {
        return mTemplateID;
    }

    public void setTemplateID(String templateID) {
        mTemplateID = templateID;
    }

    public String getTrackMode() {
        return mTrackMode;
    }

    public void setTrackMode(String trackMode) {
        mTrackMode = trackMode;
    }

    public MXRConstant.BOOK_MODE_TYPE getBookModeType() {
        return mBookModeType;
    }

    public void setBookModeType(MXRConstant.BOOK_MODE_TYPE bookModeType) {
        mBookModeType = bookModeType;
    }

    public String getCard4DType() {
        return mCard4DType;
    }

    public void setCard4DType(String card4DType) {
        mCard4DType = card4DType;
    }

    public String getExistModel() {
        return mExistModel;
    }

    public void setExistModel(String existModel) {
        mExistModel = existModel;
    }

    public String getContinuousScan() {
        return mContinuousScan;
    }

    public void setContinuousScan(String continuousScan) {
        mContinuousScan = continuousScan;
    }

    public String getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(String progressBar) {
        mProgressBar = progressBar;
    }

    public String getPromptType() {
        return mPromptType;
    }

    public void setPromptType(String promptType) {
        mPromptType = promptType;
    }

    public String getRecognitionType() {
        return mRecognitionType;
    }

    public void setRecognitionType(String recognitionType) {
        mRecognitionType = recognitionType;
    }

    public String getModelSwitching() {
        return mModelSwitching;
    }

    public void setModelSwitching(String modelSwitching) {
        mModelSwitching = modelSwitching;
    }
}
