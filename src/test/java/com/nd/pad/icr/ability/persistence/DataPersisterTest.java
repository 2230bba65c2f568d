/*
 * Checks that DataPersister keeps text, objects and byte arrays under string keys. A class state
 * with its lesson is saved and read back as its own type, a second byte save replaces the first,
 * and deletes make later queries return null.
 */
package com.nd.pad.icr.ability.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nd.pad.icr.model.state.ClassState;
import com.nd.pad.icr.model.state.LocalClassStateInfo;
import com.nd.pad.icr.model.waitteacher.LessonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPersisterTest {

    @Test
    public void savesLoadsAndDeletesTextObjectsAndBytes() {
        DataPersister persister = new DataPersister();
        LocalClassStateInfo state = new LocalClassStateInfo();
        LessonInfo lesson = new LessonInfo();
        lesson.setClassSessionId("lesson-1");
        state.setLessonInfo(lesson);
        state.setClassState(ClassState.TEACHING);

        persister.save("CurrentSessionId", "lesson-1");
        // The cast to Object picks the object overload of save rather than the String one.
        persister.save("SessionData_lesson-1", (Object) state);
        persister.save("ScreenShotBytesKey", new byte[] {1, 2, 3});
        // The same key is saved twice, so only the later bytes {4, 5} should be kept.
        persister.save("ScreenShotBytesKey", new byte[] {4, 5});

        assertEquals("lesson-1", persister.query("CurrentSessionId"));
        // Queried with its class, the state comes back with its lesson id and its TEACHING state
        // intact.
        LocalClassStateInfo loaded = persister.query("SessionData_lesson-1", LocalClassStateInfo.class);
        assertEquals("lesson-1", loaded.getLessonInfo().getClassSessionId());
        assertEquals(ClassState.TEACHING, loaded.getClassState());
        assertArrayEquals(new byte[] {4, 5}, persister.queryBytes("ScreenShotBytesKey"));

        persister.delete("CurrentSessionId");
        persister.delete("ScreenShotBytesKey");
        assertNull(persister.query("CurrentSessionId"));
        assertNull(persister.queryBytes("ScreenShotBytesKey"));
    }
}
