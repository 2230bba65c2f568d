package com.nd.pad.smartclass.host;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Robolectric runs the app from its build output, not from a dex file: the app's "dex" (see
 * robolectric.properties) lists the classes that the build compiled, as a dex file lists its own.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException, URISyntaxException {
        String app = "com/nd/pad/icr/AppApplication.class";
        String url = ShadowDexFile.class.getClassLoader().getResource(app).toURI().getPath();
        Path root = new File(url.substring(0, url.length() - app.length())).toPath();
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files.map(p -> root.relativize(p).toString()).filter(p -> p.endsWith(".class"))
                    .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.')).collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }
}
