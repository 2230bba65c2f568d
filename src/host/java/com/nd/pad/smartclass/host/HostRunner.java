package com.nd.pad.smartclass.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Robolectric's runner for a run of the app (Start, and the tests that launch it): the app is
 * freshly installed each time, so its folder on the SD card (the fixed path /sdcard of PathConf,
 * here on this machine) is emptied before the app is created.
 */
public class HostRunner extends RobolectricTestRunner {

    private static final File APP_FOLDER = new File("/sdcard/com.nd.pad.smartclass");

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        if (APP_FOLDER.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(APP_FOLDER.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
