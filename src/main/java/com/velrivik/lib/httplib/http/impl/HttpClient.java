package com.velrivik.lib.httplib.http.impl;

import android.app.Application;

import com.velrivik.lib.httplib.base.GlobalHttpNormalCallback;

import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * Process-wide HTTP settings: timeouts, the SSLContext for https, the host whitelist of the
 * hostname verifier and the global response hook. Works with defaults before init.
 */
public final class HttpClient {
    private static final long DEFAULT_CONNECT_TIMEOUT = 15L;
    private static final long DEFAULT_READ_TIMEOUT = 30L;
    private static final long DEFAULT_WRITE_TIMEOUT = 30L;

    /**
     * volatile so the double-checked locking in instance() never hands out a half-built object.
     */
    private static volatile HttpClient sInstance;

    /**
     * Read by the verifier on connection threads while add and release run elsewhere;
     * copy-on-write lets it iterate without a lock.
     */
    private final Set<String> verifyHosts = new CopyOnWriteArraySet<>();
    private final HostnameVerifier hostnameVerifier = new WhitelistHostnameVerifier();
    private volatile boolean openLog;
    private volatile SSLContext sslContext;
    private volatile long writeTimeout = DEFAULT_WRITE_TIMEOUT;
    private volatile GlobalHttpNormalCallback globalHttpNormalCallback;

    private HttpClient() {
    }

    public static HttpClient instance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) {
                    sInstance = new HttpClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param sslContext used for https connections when not null; otherwise the platform default
     */
    public HttpClient init(Application application, boolean openLog, SSLContext sslContext) {
        this.openLog = openLog;
        this.sslContext = sslContext;
        return this;
    }

    /**
     * Write timeout in seconds. HttpURLConnection has no separate write timeout, so a request
     * body is written under max(read, write) timeout.
     */
    public HttpClient setWriteTimeout(long seconds) {
        // No check on the value; toMillis turns zero or negative into 0, which HttpURLConnection
        // treats as no timeout.
        this.writeTimeout = seconds;
        return this;
    }

    /**
     * Adds a domain to the hostname verifier's whitelist (see WhitelistHostnameVerifier). Hosts
     * outside it are checked by the platform verifier as usual; plain http is never affected.
     */
    public HttpClient addVerifyHosts(String host) {
        if (host != null && !host.trim().isEmpty()) {
            // Stored trimmed and lowercased because whitelistEntryFor compares against the
            // lowercased host.
            verifyHosts.add(host.trim().toLowerCase(Locale.ROOT));
        }
        return this;
    }

    public void setGlobalHttpNormalCallback(GlobalHttpNormalCallback callback) {
        this.globalHttpNormalCallback = callback;
    }

    public GlobalHttpNormalCallback getGlobalHttpNormalCallback() {
        return globalHttpNormalCallback;
    }

    public boolean isOpenLog() {
        return openLog;
    }

    /**
     * Forgets the SSLContext, whitelist, global hook and timeouts; requests made afterwards use
     * the defaults until init is called again.
     */
    public void release() {
        globalHttpNormalCallback = null;
        sslContext = null;
        verifyHosts.clear();
        writeTimeout = DEFAULT_WRITE_TIMEOUT;
        openLog = false;
    }

    /**
     * Applies timeouts, and for https the socket factory and hostname verifier.
     */
    void configure(HttpURLConnection connection, boolean hasBody) {
        connection.setConnectTimeout(toMillis(DEFAULT_CONNECT_TIMEOUT));
        // E.g. a write timeout of 60 gives a POST a 60 s read timeout, while GET keeps 30 s; a
        // write timeout below 30 changes nothing.
        long read = hasBody ? Math.max(DEFAULT_READ_TIMEOUT, writeTimeout) : DEFAULT_READ_TIMEOUT;
        connection.setReadTimeout(toMillis(read));
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            // Read once so a concurrent release cannot null it between the check and the use.
            SSLContext ctx = sslContext;
            if (ctx != null) {
                SSLSocketFactory factory = ctx.getSocketFactory();
                https.setSSLSocketFactory(factory);
            }
            // Set on every https connection, even without an SSLContext.
            https.setHostnameVerifier(hostnameVerifier);
        }
    }

    /**
     * setConnectTimeout and setReadTimeout take an int and reject negatives, hence the clamp to
     * 0..Integer.MAX_VALUE.
     */
    private static int toMillis(long seconds) {
        long ms = seconds * 1000L;
        if (ms <= 0) {
            return 0;
        }
        return ms > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) ms;
    }

    private String whitelistEntryFor(String host) {
        if (host == null) {
            return null;
        }
        String h = host.toLowerCase(Locale.ROOT);
        for (String allowed : verifyHosts) {
            // The leading dot keeps "badexample.com" from matching "example.com", while
            // "a.b.example.com" does match.
            if (h.equals(allowed) || h.endsWith("." + allowed)) {
                return allowed;
            }
        }
        return null;
    }

    /**
     * True when the server certificate holds the wildcard name of the whitelisted domain
     * (e.g. "*.example.com", accepted here for any depth below "example.com").
     */
    private static boolean certificateNamesDomain(SSLSession session, String domain) {
        try {
            Certificate[] chain = session.getPeerCertificates();
            // Only the leaf certificate, chain[0], is checked.
            if (chain == null || chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
                return false;
            }
            Collection<List<?>> names = ((X509Certificate) chain[0]).getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            for (List<?> entry : names) {
                // type 2 = dNSName
                if (entry.size() >= 2 && Integer.valueOf(2).equals(entry.get(0))) {
                    String name = String.valueOf(entry.get(1)).toLowerCase(Locale.ROOT);
                    if (name.equals("*." + domain)) {
                        return true;
                    }
                }
            }
        } catch (SSLPeerUnverifiedException | CertificateParsingException e) {
            return false;
        }
        return false;
    }

    /**
     * Every host goes through the platform's hostname verification first. A host under a
     * whitelisted domain is also accepted when its certificate (already trusted by the
     * SSLContext) is issued for that domain, so deeper sub-domains of the whitelist work with a
     * wildcard certificate. Hosts outside the whitelist (e.g. 127.0.0.1) are checked as usual.
     */
    private final class WhitelistHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Hosts the platform verifier accepts pass unchanged; the whitelist only adds
            // acceptance.
            if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                return true;
            }
            String domain = whitelistEntryFor(hostname);
            return domain != null && certificateNamesDomain(session, domain);
        }
    }
}
