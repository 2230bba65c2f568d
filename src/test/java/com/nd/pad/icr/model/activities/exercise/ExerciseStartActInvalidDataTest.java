/*
 * Sends a type 301 start with an empty type, then a proper start with id ex-2. It checks that the
 * second exam still reaches the page, so the rejected first start must not keep the class from
 * taking the next one.
 */
package com.nd.pad.icr.model.activities.exercise;

import static org.junit.Assert.assertTrue;

import com.nd.pad.smartclass.host.HostRunner;
import com.nd.pad.smartclass.host.LessonPage;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class ExerciseStartActInvalidDataTest {

    @Test
    public void aStartWithoutATypeLeavesTheClassFreeForTheNextStart() throws Exception {
        LessonPage lesson = new LessonPage().open();
        lesson.play("0 cmd 301 ex-1 {\"type\":\"\",\"startTimestamp\":1700000000000,\"pageName\":\"p1\"}",
                "1000 cmd 301 ex-2 {\"type\":\"start\",\"startTimestamp\":1700000000000,\"pageName\":\"p2\"}");
        assertTrue(lesson.shows("\\\"examId\\\":\\\"ex-2\\\"", 10000));
    }
}
