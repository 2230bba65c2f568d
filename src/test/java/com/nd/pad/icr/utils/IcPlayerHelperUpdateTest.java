/*
 * Runs a local HTTP server that the app reaches as its HTTP proxy. The server offers a newer
 * player version both as a patch and as a whole zip. The test launches the app to the waiting
 * screen and checks that start-up left the new version.txt in the player folder. The server
 * records every requested URL, so the test can also check which endpoints were asked and with what
 * parameters.
 */
package com.nd.pad.icr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.Zips;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class IcPlayerHelperUpdateTest {

    @Test
    public void theStartTakesANewerPlayerFromItsServer() throws Exception {
        // The player's server, reached through this machine's HTTP proxy setting: it offers 9.9.9,
        // as a patch (which can't be applied here: the whole package is taken) and whole.
        File whole = Zips.zip("version.txt", "9.9.9", "mobile_index.html", "<html/>");
        // Any path other than the two endpoints returns the zip's bytes, p.patch included, so the
        // downloaded patch matches this md5.
        String patch = "{\"patch_path\":\"http://player-service.example/p.patch\",\"patch_md5\":\""
                + MD5Util.getFileMD5String(whole.getPath()) + "\",";
        // Every request URI the server sees, in the order it arrives.
        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request line carries the full URL, so getHost gives the target
            // host rather than localhost.
            URI uri = exchange.getRequestURI();
            asked.add(uri.toString());
            // Requests for any other host get 404. For the service host, latest_version gives the
            // version, upgrade_package gives the patch and whole paths, and every other path gets
            // the zip bytes.
            byte[] body = !"player-service.example".equals(uri.getHost()) ? null
                    : uri.getPath().endsWith("/latest_version") ? "{\"version\":\"9.9.9\"}".getBytes(StandardCharsets.UTF_8)
                    : uri.getPath().endsWith("/upgrade_package") ? (patch + "\"whole_path\":\"http://player-service.example/p.zip\"}").getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(whole.toPath());
            // A length of -1 tells HttpServer that no body follows, which fits the 404 since it
            // sends none.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Only the http proxy properties are set, so only plain http requests from this JVM go
        // through the local server.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        DebugUtils.setCloseUpdatePlayer(false);
        try {
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            host.launch();
            assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 30000));
        } finally {
            // stop(0) closes the server at once, and it sits in finally so that a failed wait
            // still releases the port.
            server.stop(0);
        }

        File version = new File(PathConf.COURSEWARE_DIR, "player_student/version.txt");
        assertEquals("9.9.9", new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8).trim());
        // The upgrade_package request must name the target version in its to_version parameter.
        assertTrue(asked.stream().anyMatch(url -> url.contains("/upgrade_package?") && url.contains("&to_version=9.9.9")));
        // The patch URL appearing among the requests shows that the patch was asked for before
        // version.txt ended up at the new version.
        assertTrue(asked.contains("http://player-service.example/p.patch"));
    }
}
