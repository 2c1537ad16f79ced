package com.velrivik.lib.httplib.http.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrivik.lib.httplib.base.GlobalHttpNormalCallback;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

/**
 * One HTTP request over HttpURLConnection: a GET, a JSON POST or a multipart POST. Run on a
 * worker thread; the result goes to the global hook and then to the callback, on the main
 * thread when requested.
 */
public class HttpTask implements IHttpBaseTask, Runnable {
    /** Network failure (I/O error, connection refused). */
    public static final int CODE_NETWORK_ERROR = 259;
    /** Connect or read timeout. */
    public static final int CODE_TIMEOUT = 260;
    /** The request could not be sent (malformed URL, unknown host, bad arguments). */
    public static final int CODE_NOT_SENT = -2;

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    private static final String TAG = "HttpTask";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CRLF = "\r\n";

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final HttpCallback callback;
    private final boolean callbackOnMainThread;
    private String jsonBody;
    private Map<String, Object> multipartBody;
    private boolean multipart;

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private volatile Future<?> future;
    private volatile String resultContent = "";

    /**
     * @param callbackOnMainThread deliver the result on the Android main looper (else on the
     *                             worker thread)
     */
    public HttpTask(String method, String url, Map<String, String> headers, HttpCallback callback,
                    boolean callbackOnMainThread) {
        // A null method means GET.
        this.method = method == null ? METHOD_GET : method;
        this.url = url;
        // The headers are copied, so later changes to the caller's map do not affect this request.
        this.headers = headers == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(headers);
        this.callback = callback;
        this.callbackOnMainThread = callbackOnMainThread;
    }

    /**
     * Sends json (UTF-8) as the request body.
     */
    public HttpTask setJsonBody(String json) {
        // Clears the multipart flag, so the body setter called last decides the body type.
        this.jsonBody = json == null ? "" : json;
        this.multipart = false;
        return this;
    }

    /**
     * Sends parts as multipart/form-data: File, File[] and collections of File become file parts,
     * any other value a form field (String.valueOf); null values are skipped.
     */
    public HttpTask setMultipartBody(Map<String, Object> parts) {
        // The map is kept as given and read only when run() writes the body.
        this.multipartBody = parts;
        this.multipart = true;
        return this;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    @Override
    public String getUrl() {
        return url == null ? "" : url;
    }

    @Override
    public String getResultContent() {
        return resultContent;
    }

    @Override
    public void cancelAction() {
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            // Does not interrupt; the blocked call is released by disconnecting the connection
            // below.
            f.cancel(false);
        }
        final HttpURLConnection conn = connection;
        if (conn != null) {
            // Closing may touch the network (TLS close), so keep it off the calling thread.
            Thread closer = new Thread(conn::disconnect, "http-cancel");
            closer.setDaemon(true);
            closer.start();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            if (url == null) {
                throw new MalformedURLException("url is null");
            }
            URL u = new URL(url);
            String protocol = u.getProtocol().toLowerCase(Locale.ROOT);
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                throw new MalformedURLException("unsupported protocol: " + url);
            }
            conn = (HttpURLConnection) u.openConnection();
            // Published before the cancelled check: a cancel arriving earlier is seen by the
            // check, one arriving later finds the connection and disconnects it.
            connection = conn;
            if (cancelled) {
                return;
            }
            // Only POST sends a body; jsonBody or multipartBody is ignored for any other method.
            boolean hasBody = METHOD_POST.equals(method);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            HttpClient.instance().configure(conn, hasBody);
            String boundary = null;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                // The caller's Content-Type is dropped for multipart because it must carry the
                // boundary set below.
                if (multipart && CONTENT_TYPE.equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
            if (multipart) {
                // A random 32-hex-digit boundary is very unlikely to occur inside the part
                // contents.
                boundary = "----HttpTaskBoundary" + UUID.randomUUID().toString().replace("-", "");
                conn.setRequestProperty(CONTENT_TYPE, "multipart/form-data; boundary=" + boundary);
            }
            log("--> " + method + " " + url);
            if (hasBody) {
                conn.setDoOutput(true);
                if (multipart) {
                    writeMultipart(conn, boundary);
                } else {
                    byte[] bytes = (jsonBody == null ? "" : jsonBody).getBytes(StandardCharsets.UTF_8);
                    // Fixed-length mode sends the body unbuffered with a Content-Length header
                    // instead of chunked encoding.
                    conn.setFixedLengthStreamingMode(bytes.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(bytes);
                    }
                }
            }
            int code = conn.getResponseCode();
            String message = conn.getResponseMessage();
            // getInputStream throws for status 400 and above, so the error stream is read instead;
            // if it is null, readAll gives "".
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = readAll(in);
            resultContent = text;
            log("<-- " + code + " " + url + " " + text);
            deliverResponse(code, message, text);
        } catch (SocketTimeoutException e) {
            deliverFailure(CODE_TIMEOUT, describe("Request timed out", e));
        } catch (MalformedURLException | UnknownHostException e) {
            deliverFailure(CODE_NOT_SENT, describe("Request not sent", e));
        } catch (IOException e) {
            deliverFailure(CODE_NETWORK_ERROR, describe("Network error", e));
        } catch (RuntimeException e) {
            // Unchecked exceptions, such as a bad argument while setting up the request, are
            // reported as not sent.
            deliverFailure(CODE_NOT_SENT, describe("Request not sent", e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Cleared so a later cancelAction does not disconnect a finished connection.
            connection = null;
        }
    }

    private void deliverResponse(final int code, final String message, final String body) {
        post(() -> {
            // Checked on the delivering thread because a cancel may land between posting and
            // running.
            if (cancelled) {
                return;
            }
            GlobalHttpNormalCallback global = HttpClient.instance().getGlobalHttpNormalCallback();
            if (global != null) {
                try {
                    global.onResponse(HttpTask.this, code, body);
                } catch (RuntimeException e) {
                    Log.e(TAG, "global http callback failed", e);
                }
            }
            if (callback == null) {
                return;
            }
            if (code >= 200 && code < 300) {
                callback.onFormatData(HttpTask.this, body);
            } else {
                // Falls back to "HTTP <code>" when the server sends no reason phrase, so msg is
                // never empty.
                String msg = message == null || message.isEmpty() ? "HTTP " + code : message;
                callback.onFailure(HttpTask.this, code, msg);
            }
        });
    }

    private void deliverFailure(final int code, final String message) {
        // Failures of a cancelled request are not even logged, since disconnecting from
        // cancelAction usually raises one.
        if (cancelled) {
            return;
        }
        log("<-- " + code + " " + url + " " + message);
        post(() -> {
            // The global hook is not called for failures, only for responses.
            if (cancelled || callback == null) {
                return;
            }
            callback.onFailure(HttpTask.this, code, message);
        });
    }

    /**
     * Without the main-thread option the callback runs on the worker thread that called post.
     */
    private void post(Runnable runnable) {
        if (callbackOnMainThread) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    private static String describe(String prefix, Throwable e) {
        String detail = e.getMessage();
        if (detail == null || detail.isEmpty()) {
            detail = e.getClass().getSimpleName();
        }
        return prefix + ": " + detail;
    }

    private void log(String text) {
        if (HttpClient.instance().isOpenLog()) {
            Log.d(TAG, text);
        }
    }

    /**
     * Always closes the stream and decodes as UTF-8 whatever charset the response declares.
     */
    public static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the multipart body with a fixed length, streaming files from disk.
     */
    private void writeMultipart(HttpURLConnection conn, String boundary) throws IOException {
        // Each segment is either a byte[] to write as is or a File to stream, so the total length
        // can be known before sending.
        List<Object> segments = new ArrayList<>();
        if (multipartBody != null) {
            for (Map.Entry<String, Object> entry : multipartBody.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                for (Object value : flatten(entry.getValue())) {
                    if (value == null) {
                        continue;
                    }
                    addPart(segments, boundary, entry.getKey(), value);
                }
            }
        }
        // The closing boundary has two trailing dashes.
        segments.add(bytes("--" + boundary + "--" + CRLF));
        long length = 0;
        for (Object segment : segments) {
            // File sizes are read here, before streaming; a file that changes size in between
            // makes the written length disagree with the declared one.
            length += segment instanceof File ? ((File) segment).length() : ((byte[]) segment).length;
        }
        conn.setFixedLengthStreamingMode(length);
        try (OutputStream out = conn.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (Object segment : segments) {
                if (segment instanceof File) {
                    try (InputStream in = new FileInputStream((File) segment)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    out.write((byte[]) segment);
                }
            }
        }
    }

    private static List<Object> flatten(Object value) {
        // Covers File[] and any other object array; each element becomes its own part under the
        // same name.
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        }
        List<Object> single = new ArrayList<>(1);
        single.add(value);
        return single;
    }

    private static void addPart(List<Object> segments, String boundary, String name, Object value) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary).append(CRLF);
        if (value instanceof File) {
            File file = (File) value;
            if (!file.isFile()) {
                // A missing file fails the whole request as an IOException, reported as a network
                // error.
                throw new IOException("File not found: " + file.getAbsolutePath());
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            head.append("Content-Disposition: form-data; name=\"").append(escape(name))
                    .append("\"; filename=\"").append(escape(file.getName())).append('"').append(CRLF);
            head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append(CRLF);
            head.append(CRLF);
            segments.add(bytes(head.toString()));
            segments.add(file);
            // The CRLF after the file content separates it from the next boundary line.
            segments.add(bytes(CRLF));
        } else {
            head.append("Content-Disposition: form-data; name=\"").append(escape(name)).append('"').append(CRLF);
            head.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
            head.append(CRLF);
            head.append(String.valueOf(value)).append(CRLF);
            segments.add(bytes(head.toString()));
        }
    }

    private static String escape(String text) {
        // Percent-encodes quotes and line breaks so a name cannot end the quoted value or the
        // header line, e.g. a"b becomes a%22b.
        return text.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
