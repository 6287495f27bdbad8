/*
 * Button that counts down. start() saves the current label, disables the button and schedules a
 * java.util.Timer task every second. Each task run posts a message to a Handler, so the label is
 * changed on the Handler's thread and not on the timer thread. Each Handler tick shows the
 * remaining seconds and then takes off one second. Once the count goes negative, the button is
 * re-enabled, its label is restored and the timer is cancelled. Clicks reach the listener stored
 * through setOnClickListener, while the button itself stays the view's real listener.
 */
package com.syterio.cityexpress.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends AppCompatButton implements View.OnClickListener {
    private long durationMillis = 60000;
    private long remainingMillis;
    private String suffix = "";
    private String finishedText = "";
    private Timer timer;
    private TimerTask timerTask;


    private final String timeKey = "time";
    private final String ctimeKey = "ctime";

    private View.OnClickListener userClickListener;


    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshText();
            remainingMillis = remainingMillis - 1000;
            // With 60000 ms, start shows (60) and the first tick fires at once and shows (60)
            // again, leaving 59000. Later ticks count down to (0), and the 61st tick leaves -1000,
            // which restores the label about 60 seconds after start.
            if (remainingMillis < 0) {
                TimeButton.this.setEnabled(true);
                TimeButton.this.setText(finishedText);
                cancelTimer();
            }
        }

    };

    /**
     * A TimerTask can be scheduled only once, so every start builds a new Timer and a new
     * TimerTask.
     */
    private void createTimer() {
        remainingMillis = durationMillis;

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                System.out.println(remainingMillis / 1000 + "");
                handler.sendEmptyMessage(1);
            }
        };
    }

    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }


    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Setting any listener calls reset(), so a countdown that is running ends on its next
        // tick.
        reset();
        // The constructors pass the button itself, which becomes the real click listener, while
        // any other listener is only stored and called from onClick.
        if (listener instanceof TimeButton) {
            super.setOnClickListener(listener);
        } else {
            userClickListener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        if (userClickListener != null) {
            userClickListener.onClick(v);
        }
    }

    public void stop() {
        // Only the timer is cancelled, so the button stays disabled and keeps its last countdown
        // label.
        cancelTimer();
    }

    public void reset() {
        // With -1, the next tick shows (0), because -1/1000 truncates to 0, and then finishes the
        // countdown.
        remainingMillis = -1;
    }

    private void refreshText() {
        setText("(" + remainingMillis / 1000 + ")" + suffix);
    }

    public void start() {
        createTimer();
        finishedText = getText().toString();
        refreshText();
        setEnabled(false);
        timer.schedule(timerTask, 0, 1000);
    }
}
