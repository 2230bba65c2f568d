/*
 * Checks that a newer version reported by the update server is downloaded to the path where the
 * teacher's install command looks for it. A LocalServer answers the version query with JSON
 * carrying the size and MD5 checksum of the package bytes. It answers the download URL with those
 * same bytes, and any other URL gets null.
 */
package com.nd.pad.icr.service.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

@RunWith(HostRunner.class)
public class ApkUpdateCheckServiceTest {

    @Test
    public void aNewerVersionOnTheUpdateServerIsDownloadedForTheTeachersInstall() throws Exception {
        // The newer package: the app's own package file stands in for it.
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        // Lower-case hex MD5 padded to 32 digits, since BigInteger drops leading zeros; signum 1
        // keeps the digest positive.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        String version = "{\"version_code\":\"1475\",\"version_name\":\"1.11.0.20\",\"size\":\"" + apk.length
                + "\",\"checksum\":\"" + md5 + "\",\"download_url\":\"http://app-update.example/files/student-1475.apk\"}";
        // Moved where the teacher's install command finds it, named after the package file's manifest.
        File ota = new File(PathConf.PACKAGE_PAK_PATH, "com.nd.pad.smartclass_1474.apk");
        // The query must carry version code 1474 and the release environment to match.
        try (LocalServer server = new LocalServer(url -> url.contains("latest_version?version_code=1474&env=release")
                ? version.getBytes(StandardCharsets.UTF_8) : url.endsWith("/student-1475.apk") ? apk : null)) {
            Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
            host.launch();

            // The test waits up to 30 s for the downloaded file to appear.
            assertTrue(host.runUntil(ota::exists, 30000));
        }
        // Checked after the server closes: the stored file must equal the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(ota.toPath()));
    }
}
