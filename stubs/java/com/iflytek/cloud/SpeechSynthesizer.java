// Stand-in for the iFlytek speech synthesizer. No audio engine here: startSpeaking records the
// text (getSpokenTexts) and, on the main thread, reports onSpeakBegin then onCompleted(null).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    private static final List<String> spokenTexts = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private Runnable speaking;

    private SpeechSynthesizer() {
    }

    /** The listener hears onInit(ErrorCode.SUCCESS) on the main thread after this returns. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return new SpeechSynthesizer();
    }

    /** Stand-in only: every text given to startSpeaking in this process, oldest first. */
    public static List<String> getSpokenTexts() {
        return spokenTexts;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        spokenTexts.add(text);
        speaking = new Runnable() {
            @Override
            public void run() {
                speaking = null;
                if (listener != null) {
                    listener.onSpeakBegin();
                    listener.onCompleted(null);
                }
            }
        };
        handler.post(speaking);
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return speaking != null;
    }

    public void stopSpeaking() {
        if (speaking != null) {
            handler.removeCallbacks(speaking);
            speaking = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
