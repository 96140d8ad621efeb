package com.syviria.oldapp.dreambook.model;

/**
 * OttoBus event: the shelf books' states changed (status check, download queue); the visible
 * shelf page reloads.
 */
public class BusLoadShelfBooks {
}
