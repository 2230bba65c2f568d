/*
 * Checks, under Robolectric with a plain Application, that splitting a new CurveGuide by a 20 by
 * 20 rectangle returns null, which the test takes to mean the shape stays whole.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StrokeSplitTest {
    @Test
    public void aShapeWithoutPartsStaysWholeWhenSplit() {
        CurveGuide guide = new CurveGuide(RuntimeEnvironment.getApplication(), 4, Color.BLACK, new Transform2D());
        assertNull(guide.split(new RectF(0, 0, 20, 20)));
    }
}
