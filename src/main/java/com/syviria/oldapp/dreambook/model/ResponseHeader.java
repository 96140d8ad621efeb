package com.syviria.oldapp.dreambook.model;

/**
 * The Header of a backend answer: ErrCode 0 is success.
 */
public class ResponseHeader {

    private int errCode;
    private String errMsg;

    public ResponseHeader(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
