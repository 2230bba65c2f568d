/*
 * Seeds two saved logins and reaches the login screen through a scripted teacher connection and
 * class start. It then opens the history list twice: first it picks the top entry, which fills the
 * name and password fields, then it deletes an entry and logs in. It checks the login sent to the
 * teacher and that exactly one history entry remains.
 */
package com.nd.pad.icr.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.nd.pad.icr.ability.persistence.LoginHisPersistenceService;
import com.nd.pad.icr.model.user.LoginHis;
import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.Classroom;
import com.nd.pad.smartclass.host.Host;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(HostRunner.class)
public class StudentLoginHisViewTest {

    @Test
    public void theStudentPicksAnEarlierLoginAndDeletesAnother() throws Exception {
        // Two students logged in on this tablet before.
        LoginHisPersistenceService history = LoginHisPersistenceService.getInstance();
        // The logins are saved in this order so that only sorting can put the later one at the top
        // of the list.
        history.saveOrUpdate(his("bob", "pw-b", "Bob"));
        history.saveOrUpdate(his("ann", "pw-a", "Ann"));
        Host host = new Host(new PrintStream(OutputStream.nullOutputStream()));
        host.play("1000 connect teacher-1",
                "500 " + Classroom.begin("1.11.0.5"));
        host.launch();

        assertTrue(host.runUntil(() -> host.top() instanceof StudentLoginUI, 20000));
        host.top().findViewById(R.id.iv_login_his).performClick();
        // Sorted by name: Ann's row comes first.
        host.play("1000 click Choose");
        assertTrue(host.runUntil(() -> "ann".equals(text(host, R.id.et_user_name)), 5000));
        assertEquals("pw-a", text(host, R.id.et_user_password));

        host.top().findViewById(R.id.iv_login_his).performClick();
        // Delete acts on the list's top row, but the fields keep the earlier choice, so the login
        // sent is the chosen user while the history keeps only the other entry.
        host.play("300 click Delete", "300 click OK", "300 click Log in");
        assertTrue(host.runUntil(() -> !host.sentToTeacher().isEmpty(), 5000));
        // Only the first message sent to the teacher is read, and its properties are parsed as
        // JSON to get userName.
        assertEquals("ann", new JSONObject(host.sentToTeacher().get(0).getProperties()).getString("userName"));
        assertEquals(1, history.getAllLoginHis().size());
        assertEquals("bob", history.getAllLoginHis().get(0).getUserId());
    }

    /**
     * Builds a LoginHis with only the user id, password and name set.
     */
    private static LoginHis his(String userId, String pwd, String name) {
        LoginHis his = new LoginHis();
        his.setUserId(userId);
        his.setPwd(pwd);
        his.setName(name);
        return his;
    }

    /**
     * The view with this id on the top screen must be a TextView, since the cast and the lookup
     * throw otherwise.
     */
    private static String text(Host host, int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
