package com.syviria.oldapp.dreambook.model;

/**
 * OttoBus event: books were added to or removed from the shelf; the shelf pages reload.
 */
public class BusShelfChange {
}
