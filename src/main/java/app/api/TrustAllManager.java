/*
 * X509TrustManager passed to the SSL socket factory of HttpQueueHolder. It checks server
 * certificate chains by delegating to the platform's default X509 trust manager, which it looks up
 * once at construction.
 */
package app.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private final X509TrustManager defaultTrustManager;

    public TrustAllManager(HttpQueueHolder holder) {
        defaultTrustManager = findDefaultTrustManager();
    }

    // The platform trust manager backed by the system certificate store
    private static X509TrustManager findDefaultTrustManager() {
        try {
            // The first X509TrustManager the factory offers is taken; null comes back when there
            // is none or initialization throws GeneralSecurityException.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {}
    @Override public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // Without a default trust manager every server chain is rejected, so HTTPS handshakes fail
        // rather than pass unchecked.
        if (defaultTrustManager == null) {
            throw new CertificateException("no default trust manager available");
        }
        // Throws CertificateException when the platform manager rejects the chain, which aborts
        // the handshake.
        defaultTrustManager.checkServerTrusted(x509Certificates, s);
    }
    @Override public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
