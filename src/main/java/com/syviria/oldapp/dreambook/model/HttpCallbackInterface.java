package com.syviria.oldapp.dreambook.model;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

/**
 * Told of the state of a request that the screen waits for (books, tags).
 */
public interface HttpCallbackInterface {

    void setHttpState(MXRConstant.HTTP_STATE_TYPE httpStateType);

    void setTagHttpState(MXRConstant.HTTP_STATE_TYPE httpStateType);
}
