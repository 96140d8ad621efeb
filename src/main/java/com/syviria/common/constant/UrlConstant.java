package com.syviria.common.constant;

/**
 * The backend's address for the modules' Retrofit calls: the same "dreambook.server" setting as
 * URLS.BASIC_URL.
 */
public class UrlConstant {

    public static final String BASE_URL = System.getProperty("dreambook.server", "http://127.0.0.1:18766");

    /** the shake-egg page that the book city's egg icon opens; empty until the server gives one */
    public static String EGG_URL = "";
}
