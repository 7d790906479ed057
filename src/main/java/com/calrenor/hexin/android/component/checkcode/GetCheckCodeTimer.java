/*
 * Runs one shared one-second countdown for whichever of three 120-second CountdownState objects is
 * current, and reports it to the TimerCallback listeners bound to that state. start() makes a
 * listener's state current and subtracts any wall-clock time that passed while it was not current.
 * stop() refills an idle state to its full time. Both then post an immediate tick if the state has
 * time left, and tickRunnable decrements and reposts itself each second until the count reaches
 * zero, then calls onFinish.
 */
package com.calrenor.hexin.android.component.checkcode;

import androidx.annotation.NonNull;

import com.calrenor.hexin.middleware.ThreadPoster;
import com.calrenor.hexin.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class GetCheckCodeTimer {


    private static GetCheckCodeTimer instance;

    /**
     * Each state begins with zero remaining seconds, so it is not running until stop() refills it
     * to totalSeconds.
     */
    public static final CountdownState SIGNCODE_SEND_TIMER = new CountdownState
            ("common_signcode_send", 2 * 60);

    public static final CountdownState MODIFY_TIMER = new CountdownState
            ("wlh_thsreg_modify", 2 * 60);

    public static final CountdownState VERIFY_TIMER = new CountdownState
            ("pa_modify_active_info_v2", 2 * 60);

    private CopyOnWriteArrayList<TimerCallback> listeners;

    private boolean cancelled = false;

    private CountdownState currentState = null;

    private GetCheckCodeTimer() {

    }

    public static GetCheckCodeTimer getInstance() {
        if (instance == null) {
            instance = new GetCheckCodeTimer();
        }
        return instance;
    }

    /**
     * Example: after stop() refills a state to 120, the immediate tick gives onTick(119), then one
     * call per second down to 1. The tick that reaches 0 calls onFinish instead and posts nothing
     * further.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }

            currentState.tick();
            if (currentState.isRunning()) {
                notifyTick();
                scheduleTick(1 * 1000);
            } else {
                notifyFinished();
            }
        }
    };

    private void notifyTick() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TimerCallback listener : listeners) {
            // Only listeners bound to the current state get ticks, and likewise onFinish in
            // notifyFinished.
            if (listener.getState() == currentState) {
                listener.onTick(currentState.remainingSeconds);
            }
        }
    }

    private void notifyRestore() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TimerCallback listener : listeners) {
            if (listener.getState() == currentState && currentState.isRunning()) {
                listener.onRestore(currentState.remainingSeconds);
            }
        }
    }

    private void notifyFinished() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (TimerCallback listener : listeners) {
            if (listener.getState() == currentState) {
                listener.onFinish();
            }
        }
    }

    /**
     * Acts only when a current state exists and is not running. It resets the state to
     * totalSeconds and sends onRestore with the full value; cancelTick then posts a tick at once,
     * so this begins a fresh countdown. Call start() first to set the current state.
     */
    public void stop() {
        if (currentState == null || currentState.isRunning()) {
            Logger.error("GetCheckCodeTimer", "maxTime <= 0 || mIsTiming");
            return;
        }
        currentState.reset();
        notifyRestore();
        cancelTick();
    }

    private void cancelTick() {
        ThreadPoster.removeCallbacks(tickRunnable);
        // Pending ticks are removed before a new one is posted, so a repeated start or stop does
        // not add a second tick chain.
        if (currentState.isRunning()) {
            scheduleTick(0);
        }
    }

    private void scheduleTick(int delay) {
        ThreadPoster.postDelayed(tickRunnable, delay);
    }

    public void start(@NonNull TimerCallback timerListener) {
        if (timerListener.getState() == null) {
            return;
        }
        // The outgoing state records the switch time, so a later start() on it can subtract the
        // time spent away. markStart does nothing when no time is left or a start time is already
        // set.
        if (currentState != null && currentState != timerListener.getState()) {
            currentState.markStart();
        }
        currentState = timerListener.getState();
        // Example: a state left at 90 seconds and resumed 30 seconds later drops to 60. If more
        // time passed than was left, the count goes to zero or below, and neither onRestore nor a
        // tick follows.
        currentState.pause();
        addListener(timerListener);
        notifyRestore();
        cancelTick();
    }

    private void addListener(TimerCallback listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimerCallback timerListener) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        listeners.remove(timerListener);
    }

    public static class CountdownState {
        private String name;
        private int remainingSeconds;
        private long startTime;
        private int totalSeconds;

        private CountdownState(String name, int totalSeconds) {
            this.name = name;
            this.totalSeconds = totalSeconds;
        }

        public void markStart() {
            if (remainingSeconds > 0 && startTime == 0) {
                startTime = System.currentTimeMillis();
            }
        }

        public boolean isRunning() {
            return remainingSeconds > 0;
        }

        public void reset() {
            this.remainingSeconds = totalSeconds;
        }

        public void pause() {
            if (startTime > 0) {
                int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
                remainingSeconds -= elapsed;
                startTime = 0;
            }
        }

        public void tick() {
            remainingSeconds--;
        }
    }

    public interface TimerCallback {

        CountdownState getState();

        public void onTick(int time);

        public void onFinish();

        public void onRestore(int time);
    }

}
