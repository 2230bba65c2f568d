/*
 * Creates the abacus presenter, enables its pitch sensor and tilts the tablet 0, 90, 0 and -90
 * degrees. It expects two pitch events, NEGATIVE then POSITIVE.
 */
package com.nd.pad.presenter.abacus;

import static com.nd.pad.module.presenter.LessonPage.create;
import static com.nd.pad.module.presenter.LessonPage.send;
import static org.junit.Assert.assertEquals;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(HostRunner.class)
public class AbacusPresenterTest {

    @Test
    public void flippingTheTabletOverIsReportedEachWay() throws Exception {
        LessonPage page = new LessonPage();
        page.start("500 " + create("abacus", "TOOLS", "{}"), "300 " + send("enablePitchSensor", null),
                "500 tilt 0", "300 tilt 90", "300 tilt 0", "300 tilt -90");
        // await returns events in arrival order, so this list also fixes which direction is
        // reported first.
        assertEquals(Arrays.asList("{\"rotation_type\":\"NEGATIVE\"}", "{\"rotation_type\":\"POSITIVE\"}"),
                page.await("AbacusPitchChangeEvent", 2));
    }
}
