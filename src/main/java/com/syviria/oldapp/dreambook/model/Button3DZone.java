package com.syviria.oldapp.dreambook.model;

/**
 * A touch zone on a page: a button without art whose touch event runs its actions.
 */
public class Button3DZone extends Button3D {
}
