package com.velrivik.tsmart;

import static org.junit.Assert.fail;

import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;

import java.util.List;

/** Records the answer of one paged SDK call; created as {@code new Page<TBDevice>() {}}. */
public abstract class Page<T> extends HttpPageDataCallback<T> {
    /**
     * Stays -1 until a success arrives.
     */
    public int total = -1;
    public List<T> list;
    public int code;
    /**
     * Set by either callback; ok() waits on it.
     */
    private boolean done;

    @Override
    public void onSuccess(IHttpBaseTask task, int total, List<T> list) {
        this.total = total;
        this.list = list;
        done = true;
    }

    @Override
    public void onFailure(IHttpBaseTask task, int code, String msg) {
        this.code = code;
        done = true;
    }

    public List<T> ok() {
        Got.awaitMain(() -> done);
        // A failure leaves list null, and so does a success that sends no list.
        if (list == null) {
            fail("failed with " + code);
        }
        return list;
    }
}
