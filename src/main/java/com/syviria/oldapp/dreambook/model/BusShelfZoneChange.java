package com.syviria.oldapp.dreambook.model;

/**
 * OttoBus event: the shelf came into view or switched its page.
 */
public class BusShelfZoneChange {
}
