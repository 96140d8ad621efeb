package com.syviria.oldapp.dreambook.util;

/**
 * The app's callers name the backend's encoding here; it lives in com.syviria.network.
 */
public class Cryption extends com.syviria.network.Cryption {
}
