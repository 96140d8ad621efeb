package com.syviria.oldapp.dreambook.model;

/**
 * Told that a book was deleted from the shelf.
 */
public interface IBookDeleteListener {

    void onDeleteCompleted(String guid);
}
