package com.syviria.oldapp.dreambook.model;

/**
 * A book of the store or the shelf.
 */
public class Book {
}
