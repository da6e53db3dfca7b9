package testsupport;

import org.junit.rules.ExternalResource;

import shopserver.ShopApiServer;
import tmsserver.PushSdkServer;

/** The two stand-in servers, on the ports the app's resources name, for the length of one test. */
public class Servers extends ExternalResource {
    public PushSdkServer sdk;
    public ShopApiServer shop;

    @Override
    protected void before() throws Exception {
        // Fixed ports, not free ones, since the app's resources name these addresses.
        sdk = new PushSdkServer(18380);
        shop = new ShopApiServer(18390);
    }

    @Override
    protected void after() {
        sdk.stop();
        shop.stop();
    }
}
