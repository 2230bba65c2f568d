/*
 * Runs an external command and returns its exit code together with everything it printed, errors
 * merged into the output. Any failure to start or read comes back as a "run failed" string rather
 * than an exception.
 */
package com.nd.pad.nett.simpleassistant.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class CmdUtil {
    private CmdUtil() {
    }

    /** Runs the command and returns what it printed (output and errors), or the failure. */
    public static String runCmd(String[] cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // The output is read to its end before waiting, so the process cannot stall on a full
            // output pipe while nothing drains it.
            int exit = process.waitFor();
            return "exit " + exit + ": " + out.toString("UTF-8");
        } catch (Exception e) {
            return "run failed: " + e;
        }
    }
}
