package cn.smssdk;

/**
 * Stand-in for Mob SMSSDK's EventHandler (not served by a registry): told when a request of
 * SMSSDK has its answer.
 */
public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_*
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   the error, when there is one
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
