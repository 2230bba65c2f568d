/*
 * Plays a whole student answer through the subject presenter: a saved pen stroke, typed text, an
 * answer-state change, a voice recording and a camera photo. A submit that names the pen and voice
 * answers by uuid follows. Each callback is checked for its content, and the submitted stroke
 * against the stored stroke file.
 */
package com.nd.pad.iclassroom.subjectivity;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(HostRunner.class)
public class SubjectivityPresenterTest {

    @Test
    public void theStudentAnswersByPenTextVoiceAndPhotoAndSubmits() throws Exception {
        LessonPage page = new LessonPage();
        page.start("500 " + create("subject", "ENHANCE", "{\"studentId\":\"u1\",\"client\":\"Student\"}"),
                "1000 " + send("event_writer_toggle", "{\"index\":\"q1\"}"),
                // Finger writing on, a stroke, save.
                "1000 click #write_model_choice",
                "500 draw 50,200 80,220 120,260 160,300",
                "500 click Save",
                "1000 " + send("event_text_panel_toggle", "{\"text\":\"abc\"}"),
                "1000 type abc = my answer",
                "500 click #write_text_panel_btn_save",
                "500 " + send("event_to_send_state", "{\"answer_status\":\"completed\"}"),
                "500 " + send("event_audio_start", "{}"),
                "2000 " + send("event_audio_stop", "2"),
                // The camera, a picture, and its confirmation.
                "500 " + send("event_photo_toggle", "{}"),
                "1000 click #btn_shutter_camera",
                "1000 click #photo_sure");

        // The pen answer's index is kept because the submit below names it as the write_stroke
        // uuid.
        String pen = new JSONObject(page.await("callback_writer_data", 1).get(0)).getString("index");
        // The typed text "abc = my answer" comes back as "my answer" with type save.
        assertEquals("{\"text\":\"my answer\",\"type\":\"save\"}", page.await("callback_text_input", 1).get(0));
        JSONObject voice = new JSONObject(page.await("callback_audio_data", 1).get(0));
        // Recording ran from event_audio_start until the stop sent 2000 later, and its file must
        // be larger than 44 bytes.
        assertTrue(new File(voice.getString("url")).length() > 44);
        JSONObject photo = new JSONObject(page.await("callback_photo_data", 1).get(0));
        assertTrue(new File(photo.getString("url")).length() > 0 && new File(photo.getString("thumbnail")).length() > 0);
        // A message of activity 1001 whose first data part holds message_state_change shows that
        // the completed state reached the teacher.
        assertTrue(page.host.sentToTeacher().stream().anyMatch(m -> m.getActivityType() == 1001
                && new String(m.getData()[0], StandardCharsets.UTF_8).contains("message_state_change")));

        // The submit is played only after the checks above, once the pen and voice uuids are
        // known; the photo is not named in it.
        page.host.play("0 " + send("event_submit", "{\"uuids\":[{\"type\":\"write_stroke\",\"uuid\":\"" + pen + "\"},"
                + "{\"type\":\"audio\",\"uuid\":\"" + voice.getString("index") + "\"}]}"));
        JSONObject submitted = new JSONObject(page.await("callback_submit", 1).get(0));
        JSONObject stroke = submitted.getJSONArray("datas").getJSONObject(0);
        assertEquals("write_stroke", stroke.getString("type"));
        // The stroke data is MIME Base64, so it is decoded before its length is compared with the
        // stored file u1_<pen>.stroke in the student's write folder.
        assertEquals(new File("/sdcard/com.nd.pad.smartclass/data/u1/write/u1_" + pen + ".stroke").length(),
                Base64.getMimeDecoder().decode(stroke.getString("data")).length);
        // A write_stroke entry must also carry a thumb.
        assertTrue(stroke.has("thumb"));
        // The datas entries follow the order of the uuids in the submit: the stroke first, the
        // audio second.
        assertEquals("audio", submitted.getJSONArray("datas").getJSONObject(1).getString("type"));
    }
}
