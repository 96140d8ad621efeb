package com.syviria.oldapp.dreambook.model;

/**
 * Told of the pushes that MyReceiver gets (registered with MyReceiver.registerMsgListener).
 */
public interface IMessageListener {

    /** a notification without its own content */
    void onReceiveInfo();

    /** a custom message that is a command ("research", "qrcodeScanned") */
    void onReceiveInfo(String msg);

    /** a notification with title, content and url */
    void onReceiveMsg(String title, String content, String url);

    /** a book's notice: an audit result (title, content, url, result, book GUID) */
    void onReceiveMsg(String title, String content, String url, String extra1, String extra2);
}
