package com.nd.pad.iclassroom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The writer clips ruler lines to its writing area and maps them onto the scrolled canvas. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlgorithmUtilTest {

    private final AlgorithmUtil area = new AlgorithmUtil();

    @Test
    public void linesAreClippedToTheWritingArea() {
        area.setArea(100, 500, 100, 300);
        // Enters through the left edge and leaves through the bottom edge.
        List<PointF> clipped = area.getIntersections(new PointF(0, 100), new PointF(600, 400));
        assertEquals(2, clipped.size());
        assertEquals(100, clipped.get(0).x, 0.01);
        assertEquals(150, clipped.get(0).y, 0.01);
        assertEquals(400, clipped.get(1).x, 0.01);
        assertEquals(300, clipped.get(1).y, 0.01);
        assertTrue(area.getIntersections(new PointF(0, 0), new PointF(90, 400)).isEmpty());
    }

    @Test
    public void pointsMapOntoTheScrolledCanvasAndBack() {
        area.setArea(100, 500, 100, 300);
        List<PointF> points = Arrays.asList(new PointF(150, 120), new PointF(50, 120));
        area.transformCoordinate(points, 40, true);
        assertEquals(new PointF(50, 60), points.get(0));
        area.transformCoordinate(points, 40, false);
        assertEquals(Arrays.asList(new PointF(150, 120)), area.filterNotInAreaPoints(points));
    }
}
