package com.nd.pad.smartclass.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Teacher lines for the tests (see Host for the line format). */
public final class Teacher {

    private Teacher() {
    }

    /** Classroom.loggedIn() with the teacher's class state of session-1 holding these activities. */
    public static String[] loggedInWithState(String activities) throws Exception {
        File state = File.createTempFile("state-", ".json");
        state.deleteOnExit();
        Files.write(state.toPath(), ("{\"classSessionId\":\"session-1\",\"activities\":" + activities + "}")
                .getBytes(StandardCharsets.UTF_8));
        String[] lines = Arrays.stream(Classroom.loggedIn()).filter(l -> !l.startsWith("on 211")).toArray(String[]::new);
        String[] all = Arrays.copyOf(lines, lines.length + 1);
        all[lines.length] = "on 211 300 cmd 211 sync-1 {\"pCount\":1,\"idx\":0} " + state;
        return all;
    }
}
