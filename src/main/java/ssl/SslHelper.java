package ssl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factory for the MQTT broker. Only servers signed by the given certificate are trusted.
 */
public class SslHelper {

    /**
     * Reads the X.509 certificates (PEM or DER) in the stream into an in-memory trust store.
     */
    public static SSLSocketFactory getSocketFactory(InputStream certStream) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store, which must be initialised before any entry is
        // added.
        keyStore.load(null, null);
        int i = 0;
        for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(certStream)) {
            // The aliases ca0, ca1 and so on keep each certificate in the stream as its own
            // trusted entry.
            keyStore.setCertificateEntry("ca" + i++, cert);
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; the null random source
        // means the default is used.
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
