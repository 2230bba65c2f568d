package com.nd.pad.module.presenter;

import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lesson page's part in a class played through the Host: its calls to IcrJsBridge for the
 * presenter "i1", and the events that the app sends back to it (as the host prints them).
 */
public final class LessonPage {

    private static final String EVENT = "app -> page: NativeInterface.triggerEvent(";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public final Host host = new Host(new PrintStream(printed, true));

    /** The class begins, the student logs in, the page unlocks the screen and plays the lines. */
    public void start(String... lines) throws Exception {
        host.play(Classroom.loggedIn());
        host.play("8000 page IcrJsBridge nativeLockScreen {\"lock\":false}");
        host.play(lines);
        host.launch();
    }

    public static String create(String presenterId, String container, String initData) {
        Map<String, String> call = new HashMap<>();
        call.put("presenterId", presenterId);
        call.put("instanceId", "i1");
        call.put("containerName", container);
        call.put("initData", initData);
        return "page IcrJsBridge createPresenter " + new JSONObject(call);
    }

    public static String send(String type, String data) {
        Map<String, String> call = new HashMap<>();
        call.put("instanceId", "i1");
        call.put("type", type);
        call.put("data", data);
        return "page IcrJsBridge sendToPresenter " + new JSONObject(call);
    }

    /** The data of each event of that name that the page got, in order. */
    public List<String> events(String name) throws Exception {
        List<String> found = new ArrayList<>();
        for (String line : printed.toString().split("\n")) {
            int at = line.indexOf(EVENT);
            if (at >= 0) {
                JSONArray event = new JSONArray("[" + line.substring(at + EVENT.length(), line.lastIndexOf(')')) + "]");
                if (event.getString(0).equals(name)) {
                    found.add(event.getString(1));
                }
            }
        }
        return found;
    }

    /** Runs the class until the page has got count events of that name; their data. */
    public List<String> await(String name, int count) throws Exception {
        host.runUntil(() -> {
            try {
                return events(name).size() >= count;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 40000);
        return events(name);
    }

    /** What the host printed (windows, answers, events). */
    public String printed() {
        return printed.toString();
    }
}
