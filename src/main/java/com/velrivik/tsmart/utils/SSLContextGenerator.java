package com.velrivik.tsmart.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds TLS contexts that trust a given CA. Java callers use INSTANCE.
 */
public final class SSLContextGenerator {
    public static final SSLContextGenerator INSTANCE = new SSLContextGenerator();

    private SSLContextGenerator() {
    }

    /**
     * An SSLContext trusting only the certificate(s) in caCert (PEM or DER), with the client key
     * from clientKeystore (PKCS#12, or the platform keystore type) when given. Both streams are
     * closed.
     *
     * @throws IllegalStateException when caCert is null or the context cannot be built (never
     *                               falls back to the platform's trust store)
     */
    public SSLContext trustServer(InputStream caCert, InputStream clientKeystore, String password) {
        if (caCert == null) {
            // The finally below is not reached on this path, so the keystore is closed here. Both
            // streams are closed on every exit.
            closeQuietly(clientKeystore);
            throw new IllegalStateException("CA certificate stream is null");
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Accepts PEM or DER and may yield several certificates, such as a chain or bundle;
            // each one becomes a trust anchor.
            Collection<? extends Certificate> certificates = factory.generateCertificates(caCert);
            if (certificates.isEmpty()) {
                // An empty trust store would reject every server. Failing here inside the try
                // still ends as IllegalStateException.
                throw new IllegalArgumentException("no certificate in stream");
            }
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store; entries cannot be set before a store is
            // loaded.
            trustStore.load(null, null);
            int index = 0;
            for (Certificate certificate : certificates) {
                // The aliases ca0, ca1, ... keep entries apart; a repeated alias would replace the
                // earlier certificate.
                trustStore.setCertificateEntry("ca" + index++, certificate);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            KeyManager[] keyManagers = null;
            if (clientKeystore != null) {
                // A null password counts as empty. The same chars unlock the store and its private
                // key.
                char[] secret = password == null ? new char[0] : password.toCharArray();
                KeyStore keyStore = loadKeyStore(clientKeystore, secret);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, secret);
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers select the provider's default. A null SecureRandom lets the
            // provider pick its own.
            context.init(keyManagers, tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            MyLogger.commLog().e("SSLContextGenerator.trustServer failed: " + e);
            throw new IllegalStateException("cannot build SSLContext", e);
        } finally {
            closeQuietly(caCert);
            closeQuietly(clientKeystore);
        }
    }

    private static KeyStore loadKeyStore(InputStream in, char[] password) throws Exception {
        // The stream is read into memory because it can be consumed only once and its bytes may be
        // loaded twice.
        byte[] bytes = readAll(in);
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(bytes), password);
            return keyStore;
        } catch (Exception pkcs12Failure) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(new ByteArrayInputStream(bytes), password);
            return keyStore;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
