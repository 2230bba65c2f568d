/*
 * Builds a zip holding one question file in memory and sends it, with its size and MD5, as a type
 * 301 exercise start. It checks that the page is told of the exercise with a file URL in the
 * exercise folder named by the MD5, and that the question is unpacked into that folder.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(HostRunner.class)
public class ExerciseStartActTest {

    @Test
    public void theQuestionArrivesUnpackedAndThePageStartsTheExercise() throws Exception {
        LessonPage lesson = new LessonPage().open();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The stream has to be closed before the bytes are read, because the zip's central
        // directory is written when it closes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("q1.xml"));
            out.write("<question/>".getBytes(StandardCharsets.UTF_8));
        }
        String md5 = LessonPage.md5(zip.toByteArray());

        lesson.play("0 data 301 ex-1 {\"type\":\"start\",\"startTimestamp\":1700000000000,\"pageName\":\"p1\",\"files\":"
                + "[{\"type\":\"question\",\"size\":" + zip.size() + ",\"md5\":\"" + md5 + "\",\"source\":\"q\"}]} "
                + LessonPage.file(zip.toByteArray()));
        assertTrue(lesson.shows("\\\"examId\\\":\\\"ex-1\\\",\\\"submitTime\\\":0,\\\"files\\\":[{\\\"url\\\":"
                + "\\\"\\/sdcard\\/com.nd.pad.smartclass\\/userdata\\/exercise\\/" + md5 + "\\\",\\\"status\\\":1", 10000));
        assertTrue(new File("/sdcard/com.nd.pad.smartclass/userdata/exercise/" + md5 + "/q1.xml").exists());
    }
}
