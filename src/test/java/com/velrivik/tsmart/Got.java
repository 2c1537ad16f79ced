package com.velrivik.tsmart;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;

/**
 * Records the answer of one SDK call; create it as an anonymous subclass with a concrete type
 * ({@code new Got<TBUser>() {}}), as the app's callbacks are.
 */
public abstract class Got<T> extends HttpFormatCallback<T> {
    public T value;
    public int code;
    public String message;
    private boolean done;
    private boolean ok;

    @Override
    public void onSuccess(IHttpBaseTask task, T data) {
        // Answers must be delivered through the main looper; that is why waitDone idles it rather
        // than just sleeping.
        assertTrue("callbacks run on the main thread", Looper.myLooper() == Looper.getMainLooper());
        value = data;
        ok = done = true;
    }

    @Override
    public void onFailure(IHttpBaseTask task, int code, String msg) {
        this.code = code;
        this.message = msg;
        // ok stays false, so ok() fails and failure() returns this code.
        done = true;
    }

    /** The value of a successful answer. */
    public T ok() {
        waitDone();
        if (!ok) {
            fail("failed with " + code + ": " + message);
        }
        return value;
    }

    /** The code of a failed answer. */
    public int failure() {
        waitDone();
        if (ok) {
            fail("succeeded with " + value);
        }
        return code;
    }

    /** Makes the call with this recorder and returns its value. */
    public static <T> T ok(Got<T> got, java.util.function.Consumer<Got<T>> call) {
        // The call is made before waiting, so an answer given synchronously is still recorded.
        call.accept(got);
        return got.ok();
    }

    /** Makes the call with this recorder and returns its failure code. */
    public static <T> int failure(Got<T> got, java.util.function.Consumer<Got<T>> call) {
        call.accept(got);
        return got.failure();
    }

    void waitDone() {
        awaitMain(() -> done);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from a worker thread). */
    public static void awaitMain(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer within 10 s");
            }
            // Runs the tasks posted to the main looper, which is how answers from the worker
            // thread reach the callback.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
