/*
 * A button that counts down. startAnimation sets an end time from the chosen duration, and a
 * Runnable on a main-looper Handler rewrites the label with the whole seconds left until end
 * restores the plain text. The plain label is captured on the first start, so restarts and end
 * always return to it.
 */
package com.torremex.www.naturallooks.advertize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The ad's skip button. While its countdown runs it shows its text followed by the seconds left,
 * and shows its own text again when the countdown ends.
 */
public class TimerButton extends AppCompatButton {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration;
    private long endTime;
    private CharSequence buttonText;

    /**
     * Schedules the next tick for the moment the shown whole-second count drops, so the label
     * follows uptime instead of drifting through fixed 1000 ms delays.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = endTime - SystemClock.uptimeMillis();
            if (remaining <= 0) {
                end();
            } else {
                // Rounds up: 2500 ms left shows 3, and the next tick comes after 2500 - 2*1000 =
                // 500 ms, when 2000 ms remain and 2 is shown.
                long seconds = (remaining + 999) / 1000;
                setText(String.format("%s %s", buttonText, seconds));
                handler.postDelayed(this, remaining - (seconds - 1) * 1000);
            }
        }
    };

    public TimerButton(Context context) {
        super(context);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomClickListener(final CustomOnClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Duration of the countdown in milliseconds.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Removing pending ticks first keeps a restart from running two countdown chains at once. With
     * duration still 0, the first tick calls end right away.
     */
    public void startAnimation() {
        handler.removeCallbacks(tick);
        // Captured only once, so a restart does not take the countdown text as its base label.
        if (buttonText == null)
            buttonText = getText();
        endTime = SystemClock.uptimeMillis() + duration;
        // The first tick runs at once, so the label changes without waiting a second.
        tick.run();
    }

    public void end() {
        handler.removeCallbacks(tick);
        if (buttonText != null)
            setText(buttonText);
    }

    public interface CustomOnClickListener {
        void onClick(View v);
    }
}
