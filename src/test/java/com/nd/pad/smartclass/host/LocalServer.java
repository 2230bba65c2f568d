package com.nd.pad.smartclass.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The servers that the app names by placeholder host, played on this machine: the JVM's HTTP
 * proxy setting points the app's requests here. answer gives the body for a requested URL, or
 * null for a 404; asked holds the URLs answered.
 */
public final class LocalServer implements AutoCloseable {

    public final List<String> asked = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer(Function<String, byte[]> answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            byte[] body = answer.apply(url);
            asked.add(url);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
