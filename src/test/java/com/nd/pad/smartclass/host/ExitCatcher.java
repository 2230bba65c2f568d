package com.nd.pad.smartclass.host;

import java.security.Permission;

/**
 * Keeps the app's System.exit from ending the test's JVM: the exit is refused with an
 * ExitCatcher.Exit and its status kept. Close it before the test ends.
 */
@SuppressWarnings("removal")
public final class ExitCatcher extends SecurityManager implements AutoCloseable {

    /** The status the app exited with, or null. */
    public volatile Integer status;

    public ExitCatcher() {
        System.setSecurityManager(this);
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new Exit();
    }

    /** Runs the host until the app exits, for at most maxMs; tells whether it did. */
    public boolean runUntilExit(Host host, long maxMs) throws Exception {
        try {
            host.runUntil(() -> status != null, maxMs);
        } catch (Exit e) {
            // the app's code stopped where it exited
        }
        return status != null;
    }

    @Override
    public void close() {
        System.setSecurityManager(null);
    }

    /** Thrown where the app exits. */
    public static final class Exit extends SecurityException {
    }
}
