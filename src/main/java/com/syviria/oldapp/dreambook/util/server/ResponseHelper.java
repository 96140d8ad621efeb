package com.syviria.oldapp.dreambook.util.server;

/**
 * The app's callers name the envelope reader here; it lives in com.syviria.collection.server.
 */
public class ResponseHelper extends com.syviria.collection.server.ResponseHelper {
}
