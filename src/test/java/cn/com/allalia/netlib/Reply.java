/*
 * Collects the outcome of one HttpObserver request into fields and lets a test block until it
 * arrives. Each of the four callbacks stores its argument and then sets done. await spins waitFor,
 * which idles the Robolectric main looper every 5 ms so that posted replies get delivered. get and
 * failureCode then read the stored outcome.
 */
package cn.com.allalia.netlib;

import static org.junit.Assert.fail;

import cn.com.allalia.netlib.exception.ServerException;
import cn.com.allalia.netlib.function.observer.HttpObserver;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Records the outcome of one request; replies arrive on the main looper, which the waits run. */
public class Reply<T> extends HttpObserver<T> {
    T value;
    ServerException failure;
    String sessionEnded;
    Throwable error;
    /**
     * Volatile so the polling loop sees the write made by whichever thread runs the callback.
     * Because it is written after the outcome field, a reader that sees true also sees that field.
     */
    volatile boolean done;

    public static void waitFor(BooleanSupplier done) {
        // Deadline of 15 seconds; past it the test fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no reply in time");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void loadSucceeded(T t) {
        value = t;
        done = true;
    }

    @Override
    public void loadFailed(ServerException e) {
        failure = e;
        done = true;
    }

    @Override
    public void loadSessionException(String msg) {
        sessionEnded = msg;
        done = true;
    }

    @Override
    public void loadError(Throwable e) {
        error = e;
        done = true;
    }

    Reply<T> await() {
        waitFor(() -> done);
        return this;
    }

    /** Waits for the reply and returns its value; fails with the refusal when there is none. */
    public T get() {
        await();
        if (value == null) {
            // The message prefers the server's code and message, then the session text, then the
            // throwable.
            fail("refused: " + (failure != null ? failure.getCode() + " " + failure.getMessage() : sessionEnded != null ? sessionEnded : error));
        }
        return value;
    }

    String failureCode() {
        await();
        if (failure == null) {
            fail("not refused");
        }
        return failure.getCode();
    }
}
