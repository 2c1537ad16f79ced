package com.velrivik.lib.httplib.base;

import com.velrivik.lib.httplib.http.IHttpFileTask;

/**
 * Download progress and result, delivered on the main thread.
 */
public abstract class HttpFileCallback {

    /**
     * Called while bytes arrive; the default does nothing.
     */
    public void onProgressUpdate(IHttpFileTask task) {
    }

    /**
     * The whole file is stored at task.getLocalPath() + task.getName().
     */
    public abstract void onSuccess(IHttpFileTask task);

    /**
     * The download failed; no partial file is left at the target path.
     */
    public abstract void onFailure(IHttpFileTask task);
}
