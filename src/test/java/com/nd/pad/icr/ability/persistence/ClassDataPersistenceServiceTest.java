/*
 * Runs one note through the class data persistence service: a first save, an update refused
 * because force_update is false, an update accepted when the flag is left out, a query by lesson
 * and a delete by the same filter.
 */
package com.nd.pad.icr.ability.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassDataPersistenceServiceTest {

    @Test
    public void savesQueriesAndDeletesClassData() throws Exception {
        ClassDataPersistenceService service = ClassDataPersistenceService.getInstance();
        JSONObject note = new JSONObject("{\"data_id\":\"n1\",\"data_type\":\"note\",\"lesson_id\":\"L1\",\"text\":\"a\"}");

        assertTrue(service.saveOrUpdate(new JSONObject().put("data", note)).getBoolean("result"));
        note.put("text", "b");
        // A note with the same data_id already exists, so with force_update false the save fails
        // with ALEADY_EXIST.
        JSONObject refused = service.saveOrUpdate(new JSONObject().put("data", note).put("force_update", false));
        assertFalse(refused.getBoolean("result"));
        assertEquals(ClassDataPersistenceService.ALEADY_EXIST, refused.getString("error_code"));
        // With no force_update given, the same save overwrites the note, and the query below finds
        // text "b".
        assertTrue(service.saveOrUpdate(new JSONObject().put("data", note)).getBoolean("result"));

        JSONObject byLesson = new JSONObject("{\"lesson_id\":\"L1\"}");
        JSONArray found = service.query(new JSONObject().put("filter", byLesson).put("query_type", "list"))
                .getJSONArray("data");
        assertEquals(1, found.length());
        assertEquals("b", found.getJSONObject(0).getString("text"));

        assertEquals(1, service.delete(new JSONObject().put("filter", byLesson)).getInt("count"));
        // This query leaves out query_type and reads count; 0 shows that the delete removed the
        // note.
        assertEquals(0, service.query(new JSONObject().put("filter", byLesson)).getInt("count"));
    }
}
