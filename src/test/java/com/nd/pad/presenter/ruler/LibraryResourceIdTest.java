/*
 * With a plain Application, checks that this package's R.drawable.close is named close, has the
 * same id as the app's R.drawable.close, and loads as a drawable.
 */
package com.nd.pad.presenter.ruler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Config swaps in a plain Application, so the app's own application class does not run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryResourceIdTest {

    @Test
    public void libraryIdResolvesToTheProjectsResource() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("close", context.getResources().getResourceEntryName(R.drawable.close));
        assertEquals(com.nd.pad.smartclass.R.drawable.close, R.drawable.close);
        assertNotNull(context.getDrawable(R.drawable.close));
    }
}
