// Stand-in for the MobTech SMS SDK event handler.
package cn.smssdk;

public class EventHandler {
    /** result SMSSDK.RESULT_COMPLETE: data is the event's result; otherwise data is a Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
