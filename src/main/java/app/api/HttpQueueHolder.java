/*
 * Builds the Volley RequestQueue that ApiClient sends through. The queue has no cache and uses a
 * BasicNetwork over HurlStack, with a CustomSslSocketFactory built from TrustAllManager. It runs
 * six network dispatcher threads and is started during construction. Holder creates it lazily,
 * once.
 */
package app.api;

import app.security.CustomSslSocketFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManager;

@SuppressWarnings("FieldCanBeLocal")
    public class HttpQueueHolder {
        public RequestQueue requestQueue = null;

        public HttpQueueHolder() {
            CustomSslSocketFactory socketFactory = null;

            TrustManager[] trustManagers = new TrustManager[] { new TrustAllManager(this) };
            try {
                // If building the factory throws, socketFactory stays null and HurlStack keeps the
                // connection's default SSL socket factory.
                socketFactory = new CustomSslSocketFactory(trustManagers, new SecureRandom());
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            BasicNetwork network = new BasicNetwork(new HurlStack(null, socketFactory));

            this.requestQueue = new RequestQueue(new NoCache(), network, 6);

            // Stop any running dispatchers, then start the cache dispatcher and the network dispatchers
            requestQueue.start();
        }

        public static class Holder {
            /**
             * Class initialization runs once, on first access to INSTANCE, so the queue is built
             * lazily and only once per class loader.
             */
            public static final HttpQueueHolder INSTANCE = new HttpQueueHolder();
        }
    }
