/*
 * Puts an apk at the update path, launches to the waiting screen and broadcasts the intranet
 * update state ERROR with that apk's path. It checks that the install-remind screen shows its
 * failure text, and that its button hands the file to the system in a VIEW intent and then returns
 * to the waiting screen.
 */
package com.nd.pad.icr.view.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.nd.pad.icr.model.PathConf;
import com.nd.pad.icr.network.intranet.IntranetUpdateApkState;
import com.nd.pad.icr.view.waitteacher.StudentWaitTeacherUI;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(HostRunner.class)
public class InstallRemindUITest {

    @Test
    public void aFailedSilentInstallOffersTheInstallerByHand() throws Exception {
        // The apk name joins a package name and a version code with an underscore.
        File apk = new File(PathConf.PACKAGE_PAK_PATH, "com.nd.pad.smartclass_1474.apk");
        // The result of mkdirs is not checked, since the folder may already exist.
        apk.getParentFile().mkdirs();
        // Files.copy throws if the target already exists, so the apk must not already be present
        // at this path.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        Host host = new Host(new PrintStream(shown, true));
        host.launch();
        assertTrue(host.runUntil(() -> host.top() instanceof StudentWaitTeacherUI, 20000));

        // Behind the ROM's key check: the intranet update service reports that its install failed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nd.pad.icr.service.update.intranet_update_state")
                .putExtra("update_state", IntranetUpdateApkState.ERROR.getStateType())
                .putExtra("path_intranet_update_apk", apk.getPath()));
        assertTrue(host.runUntil(() -> host.top() instanceof InstallRemindUI, 5000));
        assertEquals("The update could not be installed. Install it by hand.",
                ((TextView) host.top().findViewById(R.id.tv_install_fail)).getText().toString());
        host.play("0 click Install by hand");
        assertTrue(host.runUntil(() -> shown.toString().contains("system for android.intent.action.VIEW file://" + apk.getPath()), 5000));
        // This is checked after the VIEW intent is seen, so by then the remind screen must have
        // closed.
        assertTrue(host.top() instanceof StudentWaitTeacherUI);
    }
}
