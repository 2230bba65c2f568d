/*
 * Pushes a screenshot to a teaching page as a type 208 data message carrying the PNG's MD5 and the
 * file. It waits until the app writes the image into its log folder and shows the screenshot view.
 * It then sends a cancel command with the same activity id and waits for that view to be hidden.
 */
package com.nd.pad.icr.model.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.nd.pad.smartclass.R;
import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(HostRunner.class)
public class SyncScreenShotActTest {

    @Test
    public void thePushedScreenShowsUntilTheTeacherCancelsIt() throws Exception {
        LessonPage lesson = new LessonPage().teaching();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 ARGB image compressed at quality 100 gives a small valid PNG, and its MD5 goes
        // into the properties.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File shot = LessonPage.file(png.toByteArray());
        View screen = lesson.host.top().findViewById(R.id.siv_shotscreen);
        File saved = new File("/sdcard/com.nd.pad.smartclass/log/ScreenShot.jpg");

        lesson.play("0 data 208 push-1 {\"screenshotMd5\":\"" + LessonPage.md5(png.toByteArray()) + "\"} " + shot);
        assertTrue(lesson.host.runUntil(saved::exists, 10000));
        assertEquals(View.VISIBLE, screen.getVisibility());

        lesson.play("0 cmd 208 push-1 {\"type\":\"cancel\"}");
        assertTrue(lesson.host.runUntil(() -> screen.getVisibility() == View.GONE, 5000));
    }
}
