package com.syviria.oldapp.dreambook.util.server;

/**
 * What the backend calls share: the listeners of their answers.
 */
public class BaseServer {

    /** told the device id that the backend gave this device, or why it gave none */
    public interface IServerGetDeviceListener {
        void onGetCompleted(String deviceID);

        void onGetFailed(String error);
    }
}
