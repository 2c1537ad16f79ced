package com.velrivik.lib.httplib.http;

/**
 * One file download.
 */
public interface IHttpFileTask {

    /**
     * HttpDownloadFileTask returns "" here when its url is null.
     */
    String getUrl();

    /**
     * The target directory, always ending with a file separator.
     */
    String getLocalPath();

    /**
     * The target file name inside getLocalPath().
     */
    String getName();

    /**
     * Expected size in bytes, 0 while unknown.
     */
    long getTotalSize();

    /**
     * Bytes received so far.
     */
    long getCurrentSize();
}
