// Stand-in for the cross-promotion and config server of the ad service: on loopback it answers
// the app-list requests with stubs/promo/apps.json ("{base}" replaced by its address), serves
// the icons under /icons/ from stubs/promo/icons/, and takes the config POST to /config.
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class PromoServer {
    private static final File DIR = new File("stubs/promo");

    private final HttpServer server;
    private final AtomicInteger configRequests = new AtomicInteger();

    private PromoServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the port, 0 for a free one. */
    public static PromoServer start(int port) throws IOException {
        final PromoServer p = new PromoServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        p.server.createContext("/", ex -> {
            byte[] json = new String(Files.readAllBytes(new File(DIR, "apps.json").toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", p.baseUrl()).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json", json);
        });
        p.server.createContext("/icons/", ex -> {
            File icon = new File(new File(DIR, "icons"), new File(ex.getRequestURI().getPath()).getName());
            if (icon.isFile()) send(ex, 200, "image/png", Files.readAllBytes(icon.toPath()));
            else send(ex, 404, "text/plain", new byte[0]);
        });
        p.server.createContext("/config", ex -> {
            // The form fields app_name and package_name are read and counted, nothing kept.
            try (InputStream in = ex.getRequestBody()) {
                in.readAllBytes();
            }
            if ("POST".equals(ex.getRequestMethod())) p.configRequests.incrementAndGet();
            send(ex, 200, "application/json", "{\"status\":true}".getBytes(StandardCharsets.UTF_8));
        });
        p.server.start();
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int configRequests() {
        return configRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PromoServer p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(p.baseUrl());
        Thread.currentThread().join();
    }
}
