package com.nd.pad.smartclass.host;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.model.ClassroomManager;
import com.nd.pad.icr.model.activities.common.ClassActManager;
import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.view.coursewaredisplay.CoursewareDisplayUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A class in progress for the in-class jobs: the host plays Classroom.loggedIn() until the lesson
 * screen is open and the class is teaching, and, for the jobs that talk to the lesson page, the
 * page loads, the teacher sends lesson-1 and the page shows it. What the host prints (windows, the
 * app's messages to the teacher and to the page) is kept for the tests to look at.
 */
public final class LessonPage {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final Host host = new Host(new PrintStream(printed, true));

    /** The class is teaching and the lesson screen is open. */
    public LessonPage teaching() throws Exception {
        host.play(Classroom.loggedIn());
        host.launch();
        check(host.runUntil(() -> host.top() instanceof CoursewareDisplayUI
                && ClassActManager.getInstance().getCurrentState() == ClassState.TEACHING, 30000), "teaching");
        return this;
    }

    /** Then the page loads, lesson-1 arrives and the page shows its main page. */
    public LessonPage open() throws Exception {
        teaching();
        File zip = File.createTempFile("lesson-", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("main-student.xml"));
            out.write("<main/>".getBytes(StandardCharsets.UTF_8));
        }
        play("0 page IcrBridge onPageLoaded {}", "0 file 205 cw-1 {\"coursewareKey\":\"lesson-1\",\"studentCoursewareMd5\":\""
                + md5(Files.readAllBytes(zip.toPath())) + "\"} " + zip);
        check(shows("window.loadMain(", 20000), "lesson shown");
        play("0 page IcrBridge onMainLoaded {}");
        check(host.runUntil(() -> ClassroomManager.getInstance().getSessionContext().isCoursewareLoaded(), 5000), "loaded");
        return this;
    }

    /** Then the teacher starts exercise ex-1 on page p1 and the page gets it. */
    public LessonPage exam() throws Exception {
        open();
        play("0 cmd 301 ex-1 {\"type\":\"start\",\"startTimestamp\":1700000000000,\"pageName\":\"p1\"}");
        check(shows("triggerEvent(\"ExamCallback\",\"{\\\"type\\\":\\\"start\\\"", 5000), "exam started");
        return this;
    }

    /** The last message sent to the teacher. */
    public NetworkMessage lastSent() {
        return host.sentToTeacher().get(host.sentToTeacher().size() - 1);
    }

    /** Queues more lines; the script's clock has run on, so short delays play them at once. */
    public void play(String... lines) {
        host.play(lines);
    }

    /** Runs until the host has printed the text, for at most maxMs; tells whether it did. */
    public boolean shows(String text, long maxMs) throws Exception {
        return host.runUntil(() -> printed().contains(text), maxMs);
    }

    public String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** A file of the test's own with these bytes. */
    public static File file(byte[] bytes) throws Exception {
        File file = File.createTempFile("teacher-", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file;
    }

    public static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    private void check(boolean done, String what) {
        if (!done) {
            throw new AssertionError("not " + what + ":\n" + printed());
        }
    }
}
