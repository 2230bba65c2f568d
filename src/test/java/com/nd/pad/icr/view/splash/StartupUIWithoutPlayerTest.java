package com.nd.pad.icr.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.nd.pad.icr.AppApplication;
import com.nd.pad.icr.utils.DebugUtils;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class StartupUIWithoutPlayerTest {

    @Test
    public void withoutAPlayerTheStartOffersToRetry() throws Exception {
        // The player updates from its server, which can't be reached here, and a folder stands
        // where the app's own copy of the player would be unpacked: no player can be had.
        DebugUtils.setCloseUpdatePlayer(false);
        File zip = new File(AppApplication.getAppContext().getExternalFilesDir("player"), "player_student.zip");
        assertTrue(new File(zip, "taken").mkdirs());
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.launch();

        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals(AppApplication.getAppContext().getString(R.string.no_valid_player), message.getText().toString());
        assertTrue(host.top() instanceof StartupUI);
        assertFalse(AppApplication.getAppContext().getHasInit());
    }
}
