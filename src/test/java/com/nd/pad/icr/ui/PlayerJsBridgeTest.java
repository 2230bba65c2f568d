package com.nd.pad.icr.ui;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class PlayerJsBridgeTest {

    @Test
    public void onceTheLessonHasLoadedThePageIsToldWhatTheClassIsDoing() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.play("8000 page IcrBridge onMainLoaded {}");
        host.launch();

        assertTrue(host.runUntil(() -> host.givenToPage().contains(
                "NativeInterface.triggerEvent(\"Lesson\",\"{\\\"type\\\":\\\"restore\\\",\\\"item\\\":\\\"STATE_TEACHING\\\"}\");"), 40000));
    }
}
