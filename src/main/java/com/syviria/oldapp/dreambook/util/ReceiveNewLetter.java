package com.syviria.oldapp.dreambook.util;

/**
 * New letters (private messages) for the user.
 */
public class ReceiveNewLetter {

    public interface NewLetterListener {
        /** @param notice the number of unread letters */
        void notifyLetterNotice(int notice);
    }
}
