/*
 * Counts whole seconds on a background java.util.Timer thread that runs from construction onward;
 * each tick adds one to time only while enabled is set, then reports the new count through the
 * callback on that background thread. start and stop flip enabled and report the change on the
 * caller's thread, and reset zeroes the count. The count and the running flag are saved to and
 * restored from a Bundle, and close ends the background thread.
 */
package com.minodor.oncue;

import android.os.Bundle;

import java.util.TimerTask;

public class Timer {

    // Volatile, as the tick thread and the UI thread both use them.
    volatile boolean enabled;
    volatile int time;
    java.util.Timer timer;
    private TimerEventCallback callback;

    public Timer() {
        enabled = false;
        timer = new java.util.Timer();
        // The first run is immediate and then every 1000 ms; at a fixed rate, late runs are made
        // up in a quick burst.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (enabled) {
                    // Under the same lock as reset(), so a reset is not overwritten.
                    synchronized (Timer.this) {
                        time++;
                    }
                    if (callback != null) {
                        callback.onTick(time);
                    }
                }
            }
        }, 0 ,1000);
    }

    public synchronized void reset() {
        time = 0;
    }

    public void start() {
        enabled = true;
        if (callback != null) {
            callback.onEnabledChanged(enabled);
        }
    }

    public void stop() {
        enabled = false;
        if (callback != null) {
            callback.onEnabledChanged(enabled);
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getTime() {
        return time;
    }

    public void onSaveInstanceState(Bundle out) {
        out.putInt("time", time);
        out.putBoolean("timer_running", enabled);
    }

    public void onRestoreInstanceState(Bundle state) {
        time = state.getInt("time");
        if (state.getBoolean("timer_running")) {
            // start() also fires onEnabledChanged, so a callback set before restoring hears that
            // the timer resumed.
            start();
        }
    }

    public void close() {
        // A cancelled java.util.Timer cannot be scheduled again, so this object stops ticking for
        // good.
        timer.cancel();
    }

    // Callback related functions

    public void setCallback(TimerEventCallback c) {
        callback = c;
    }

    public interface TimerEventCallback {
        public void onTick(int time);
        public void onEnabledChanged(boolean enabled);
    }
}
