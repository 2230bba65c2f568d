package com.nd.pad.smartclass.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Lines of a class that the tests play through the Host (see Host for the line format). */
public final class Classroom {

    private Classroom() {
    }

    /** The teacher's command that begins class session-1, from a teacher's app of that version. */
    public static String begin(String versionName) {
        return "cmd 202 begin-1 {\"classSessionId\":\"session-1\",\"teacherId\":\"teacher-1\",\"classId\":\"class-1\","
                + "\"coursewareKey\":\"lesson-1\",\"studentCoursewareMd5\":\"\",\"versionName\":\"" + versionName + "\"}";
    }

    /**
     * The teacher connects and begins class session-1, the student ann logs in, the teacher answers
     * the login, the version check and the class-state sync (teaching is going on, with the
     * activities given, each the JSON of an ActivityStateInfo).
     */
    public static String[] loggedIn(String... activities) throws Exception {
        return loggedInWithState("[{\"activityId\":\"teach-1\",\"activityType\":206,\"data\":\"\"}"
                + (activities.length > 0 ? "," + String.join(",", activities) : "") + "]");
    }

    /** As loggedIn(), with the teacher's class state of session-1 holding these activities (a JSON array). */
    public static String[] loggedInWithState(String activities) throws Exception {
        File state = File.createTempFile("state-", ".json");
        state.deleteOnExit();
        Files.write(state.toPath(), ("{\"classSessionId\":\"session-1\",\"activities\":" + activities + "}")
                .getBytes(StandardCharsets.UTF_8));
        return new String[] {
            "1000 connect teacher-1",
            "500 " + begin("1.11.0.5"),
            "on 203 300 cmd 203 login-1 {\"uuid\":\"${uuid}\",\"resultCode\":0,\"userInfo\":{\"userId\":\"u1\","
                    + "\"realName\":\"Ann\",\"nickName\":\"Ann\",\"className\":\"Class 1\",\"gradeName\":\"Grade 3\"}}",
            "on 233 300 cmd 233 check-1 {\"type\":\"result\",\"content\":\"{\\\"result\\\":0}\"}",
            "on 211 300 cmd 211 sync-1 {\"pCount\":1,\"idx\":0} " + state,
            "2000 type User name = ann",
            "200 type Password = secret",
            "500 click Log in",
        };
    }
}
