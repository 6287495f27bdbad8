// Stand-in for the MobTech SMS SDK. The code is made and checked by the backend stand-in:
// getVerificationCode POSTs zone/phone to System.getProperty("cityexpress.server")
// + "/sms/getVerificationCode" on a worker thread and tells every registered handler the outcome
// on that thread.
package cn.smssdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final OkHttpClient client = new OkHttpClient();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread("SMSSDK") {
            @Override
            public void run() {
                int result;
                Object data;
                try {
                    Request request = new Request.Builder()
                            .url(System.getProperty("cityexpress.server") + "/sms/getVerificationCode")
                            .post(new FormBody.Builder().add("zone", country).add("phone", phone).build())
                            .build();
                    // The real SMSSDK has MobTech text the code; here the test backend takes the
                    // request, and any non-2xx reply becomes RESULT_ERROR with the status and body
                    // as its message.
                    Response response = client.newCall(request).execute();
                    try {
                        if (response.isSuccessful()) {
                            result = RESULT_COMPLETE;
                            data = true;
                        } else {
                            result = RESULT_ERROR;
                            data = new Throwable(response.code() + " " + response.body().string());
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    result = RESULT_ERROR;
                    data = new Throwable(String.valueOf(e.getMessage()), e);
                }
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        }.start();
    }
}
