/*
 * Launches the app as a fresh install and checks its first route: the launcher activity is
 * SetPasswordActivity, which leads straight to LockSetNewPasswordActivity, and a picture of that
 * screen is kept under the name "first-screen".
 */
package com.zallalin.aplication.template;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Starts the app from its launcher, as a fresh install, and keeps a picture of its first screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void freshInstallOpensThePatternAndPinSetup() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UIApplication);
        Activity launcher = AppDriver.launch().get();
        assertTrue(launcher instanceof SetPasswordActivity);

        Activity first = AppDriver.follow(launcher).get();
        assertEquals(LockSetNewPasswordActivity.class, first.getClass());
        // NATIVE graphics mode draws real pixels, and the test checks only that the saved picture
        // has a non-zero length.
        assertTrue(AppDriver.screenshot(first, "first-screen").length() > 0);
    }
}
