package com.nd.pad.smartclass.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): runs the app in Robolectric, its host here. The only argument,
 * optional, is a file of teacher and student lines (see Host); the run ends when they are all
 * played and nothing has happened for host.quiet seconds. The app's own output goes to
 * target/start.log.
 */
public final class Start {

    private static final String LINES = "start.lines";

    private Start() {
    }

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty(LINES, args[0]);
        }
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One run of the app, in Robolectric's sandbox, drawing real pixels (native graphics). */
    @RunWith(HostRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        @Test
        public void run() throws Exception {
            PrintStream console = System.out;
            PrintStream log = new PrintStream(new FileOutputStream("target/start.log"), true);
            System.setOut(log);
            System.setErr(log);
            ShadowLog.stream = log;
            Host host = new Host(console);
            String lines = System.getProperty(LINES);
            if (lines != null) {
                host.play(Files.readAllLines(Paths.get(lines)).toArray(new String[0]));
            }
            host.launch();
            long quiet = Long.getLong("host.quiet", 15) * 1000;
            host.run(quiet);
            console.println("host: nothing more happened for " + quiet / 1000 + " s, stopping");
        }
    }
}
