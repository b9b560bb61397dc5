/*
 * Checks the launch flow under Robolectric: the launched start screen starts nothing at first, and
 * once AppFlow.after is given 2000 ms, it has started the login screen and is finishing.
 */
package com.valvadex.hitcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** The manifest's launcher opens the login screen after its two seconds. */
    @Test
    public void launcherOpensLoginAfterTwoSeconds() {
        StartActivity start = AppFlow.launch();
        // Nothing may be started yet, before the two seconds have run.
        assertNull(shadowOf(start).getNextStartedActivity());

        Intent next = AppFlow.after(start, 2000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
