/*
 * Logs a student in, then fires a sticky battery broadcast and waits for the status message (type
 * 212) to the teacher, whose JSON must carry the battery percentage and a positive free disk
 * space.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.Predicate;

@RunWith(HostRunner.class)
public class DeviceStatusSyncActTest {

    @Test
    public void aLoggedInStudentReportsTheTabletsBatteryAndFreeSpace() throws Exception {
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play(Classroom.loggedIn());
        host.launch();
        // The broadcast is sticky, so a receiver registered after it is sent still gets it. With
        // level 40 of scale 50 the expected energy is 40 * 100 / 50 = 80.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 40).putExtra("scale", 50));

        Predicate<NetworkMessage> status = m -> m.getActivityType() == 212;
        assertTrue(host.runUntil(() -> host.sentToTeacher().stream().anyMatch(status), 30000));
        // get() cannot fail here, because the previous assertion proved that at least one message
        // matches.
        NetworkMessage sent = host.sentToTeacher().stream().filter(status).findFirst().get();
        JSONObject state = new JSONObject(sent.getProperties());
        assertEquals(80, state.getInt("energy"));
        // Only a positive value is checked, not an exact amount.
        assertTrue(state.getInt("diskFreeSpace") > 0);
    }
}
