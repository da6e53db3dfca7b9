package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** A loopback HTTP server for push images: "/w<N>.png" answers a PNG N pixels wide. */
public class ImageServer {
    private final HttpServer server;

    public ImageServer() throws IOException {
        // Port 0 picks a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            // "/w6.png" gives substring(2, 4), "6". A path with no dot or no number throws, and no
            // response is sent.
            int width = Integer.parseInt(name.substring(2, name.indexOf('.')));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The height is fixed at 2; only the width is checked.
            ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", png);
            // The PNG is fully buffered first, so its exact length goes in the header.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
    }

    /** The address of an image the given number of pixels wide. */
    public String url(int width) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/w" + width + ".png";
    }

    public void stop() {
        server.stop(0);
    }
}
