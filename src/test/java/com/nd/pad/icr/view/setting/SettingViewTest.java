/*
 * Creates a lesson file under the courseware folder, opens Settings and checks the version history
 * dialog. It then plays a run of clicks: close the dialog, clear lessons and confirm, switch the
 * Wi-Fi lock, and click Automatic update five times. The test checks that the lessons are gone,
 * the class-time lock is off, the player folder is kept, and the update switch is unlocked.
 * Clicking the unlocked checkbox then turns automatic update off.
 */
package com.nd.pad.icr.view.setting;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.service.wifi.IcrWifiLockHelper;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class SettingViewTest {

    @Test
    public void theStudentReadsTheVersionsClearsLessonsAndSwitchesUpdateAndWifiLock() throws Exception {
        // A lesson file is made so that Clear lessons has a folder to delete; mkdirs creates
        // lesson-1 first.
        File lesson = new File(PathConf.COURSEWARE_DIR, "lesson-1/index.html");
        lesson.getParentFile().mkdirs();
        lesson.createNewFile();
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 click Settings", "300 click Version history");
        host.launch();

        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        Dialog versions = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) versions.findViewById(R.id.dialog_message)).getText().toString().contains("1.11.0.19 (1474)"));
        // The five Automatic update clicks come straight after each other, and the toast asserted
        // below calls the result unlocking the switch.
        host.play("0 click OK", "300 click Clear lessons", "300 click OK", "300 click Lock Wi-Fi during class time",
                "0 click Automatic update", "0 click Automatic update", "0 click Automatic update",
                "0 click Automatic update", "0 click Automatic update");
        // The three conditions are awaited together because the played steps finish at different
        // times.
        assertTrue(host.runUntil(() -> !lesson.getParentFile().exists() && !IcrWifiLockHelper.isClassTimeLockEnabled()
                && "The automatic update switch is unlocked.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Clearing lessons removes lesson-1 but leaves player_student in the same courseware
        // folder.
        assertTrue(new File(PathConf.COURSEWARE_DIR, "player_student").isDirectory());

        // The checkbox is clicked directly, now that the five clicks have unlocked it.
        host.top().findViewById(R.id.cb_auto_update).performClick();
        assertTrue(host.runUntil(() -> "Automatic update is off.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(DebugUtils.isCloseSdpUpdate());
    }
}
