/*
 * Checks under Robolectric that the loaded application's package name equals
 * BuildConfig.APPLICATION_ID and that its debuggable flag agrees with BuildConfig.DEBUG.
 */
package com.tallavan.game.blue;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildConfigTest {
    @Test
    public void appLoadsUnderTheApplicationIdAsTheBuildTypeSays() {
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
        // Masks out the single debuggable bit, so other application flags cannot change the
        // comparison.
        boolean debuggable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        assertEquals(BuildConfig.DEBUG, debuggable);
    }
}
