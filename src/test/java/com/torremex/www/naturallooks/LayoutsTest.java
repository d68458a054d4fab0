/*
 * Inflates every XML file in the layout folder under AppTheme and fails, naming the layout, on the
 * first one that throws.
 */
package com.torremex.www.naturallooks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Every layout of the app inflates under its theme: a layout that fails is a screen that can't open. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layouts are found by file name in the source tree, not through R fields, so a new layout
        // is covered automatically.
        File[] files = new File("src/main/res/layout").listFiles();
        assertNotNull(files);
        // More than 75 files guards against a wrong working directory passing with an empty or
        // partial list.
        assertTrue(files.length > 75);
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // An unknown name yields id 0, which makes inflate throw and is reported below.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                // A FrameLayout parent with attachToRoot false lets layout params resolve without
                // attaching the view.
                assertNotNull(name, inflater.inflate(id, new FrameLayout(context), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        }
    }
}
