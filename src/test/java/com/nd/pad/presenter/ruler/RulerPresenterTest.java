/*
 * For each of five tool types, creates the rulers presenter as i1 with that type, draws along the
 * edge for the ruler only, and destroys the presenter. It checks the creation events in order,
 * that the first refresh is a draw starting on the edge, and that there is one RulerCreate event
 * per type.
 */
package com.nd.pad.presenter.ruler;

import static com.nd.pad.module.presenter.LessonPage.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nd.pad.module.presenter.LessonPage;
import com.nd.pad.smartclass.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
public class RulerPresenterTest {

    /**
     * The order matters, because creation event i is checked against TYPES[i].
     */
    private static final String[] TYPES = {"ruler", "triangle", "isoscelesTriangle", "protractor", "compasses"};

    @Test
    public void eachToolOpensAndTheRulerDrawsAlongItsEdge() throws Exception {
        List<String> lines = new ArrayList<>();
        for (String type : TYPES) {
            lines.add("500 " + create("rulers", "TOOLS", "{\"type\":\"" + type + "\",\"instanceId\":\"i1\"}"));
            if (type.equals("ruler")) {
                // Along the ruler's top edge, which runs at y=66 on this screen.
                lines.add("500 draw 60,55 80,56 120,56 150,55");
            }
            // Destroying i1 before the next create lets every type reuse the same instance id.
            lines.add("500 page IcrJsBridge destroyPresenter {\"instanceId\":\"i1\"}");
        }
        LessonPage page = new LessonPage();
        page.start(lines.toArray(new String[0]));

        List<String> created = page.await("CreateRuler-Student", TYPES.length);
        for (int i = 0; i < TYPES.length; i++) {
            assertTrue(created.get(i).startsWith("{'type':'" + TYPES[i] + "', 'instanceId':'i1'"));
        }
        String drawn = page.events("RulerRefresh").get(0);
        assertTrue(drawn, drawn.contains("'action1':'draw'"));
        // The draw starts at 60,55 and the start is reported at 60.0,65.666664: x is unchanged and
        // y is moved onto the edge near y=66.
        assertTrue(drawn, drawn.contains("'start':'60.0,65.666664'"));
        assertEquals(TYPES.length, page.events("RulerCreate").size());
    }
}
