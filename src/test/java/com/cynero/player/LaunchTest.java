/*
 * Checks one launch from end to end. A data URI given to Device.launch comes back as the startup
 * params. With no installer set, the store reads as sideloaded. Native is unfrozen exactly once
 * and is told of a layout.
 */
package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cynero.stubs.Device;
import com.cynero.stubs.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchChoosesStoreKeepsStartupParamsAndReachesNative() {
        Device.launch("cynero://play?level=1");

        assertEquals(AppActivity.STORE_SIDELOADED, AppActivity.GetStore());
        assertEquals("cynero://play?level=1", AppActivity.GetStartupParams());
        assertEquals(1, NativeSide.calls("OnOSUnfreeze").size());
        // Device.launch idles the main looper after setup, so the first layout pass has already
        // reported by this point.
        assertFalse(NativeSide.calls("nativeLayoutChange").isEmpty());
    }
}
