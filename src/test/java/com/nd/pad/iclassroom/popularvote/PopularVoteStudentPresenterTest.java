/*
 * Sends a popularvote presenter one answer track with a user name and an empty background url. It
 * checks that the answer is rendered to a PNG file that is white in the corner and marked where
 * the scaled stroke runs.
 */
package com.nd.pad.iclassroom.popularvote;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopularVoteStudentPresenterTest {

    @Test
    public void eachAnswerIsRenderedToAPicture() throws Exception {
        // track.stroke: a writer answer of one stroke from (50,200) to (160,300) on a 240 px canvas.
        String track = getClass().getResource("track.stroke").getPath();
        LessonPage page = new LessonPage();
        page.start("500 " + create("popularvote", "ENHANCE", "{}"),
                "500 " + send("savePopularVotePic", "{\"background\":{\"url\":\"\"},\"tracks\":[{\"url\":\"" + track
                        + "\",\"index\":3,\"userName\":\"Ann\"}]}"));

        // The callback's data can come wrapped as a one-element JSON array; the regex strips a
        // leading [ and a trailing ] so the single object parses.
        JSONObject picture = new JSONObject(page.await("getPopularVotePicURL", 1).get(0).replaceAll("^\\[|\\]$", ""));
        assertEquals("Ann", picture.getString("userName"));
        // imgUrl is a local file path; the PNG is read from it and decoded so its pixels can be
        // checked.
        byte[] png = Files.readAllBytes(Paths.get(picture.getString("imgUrl")));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The top-left corner lies off the stroke, so it must stay the white background.
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        // The stroke, scaled to the 1920x1200 picture, passes (400,1100).
        assertNotEquals(Color.WHITE, bitmap.getPixel(400, 1100));
    }
}
