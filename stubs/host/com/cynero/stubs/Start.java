package com.cynero.stubs;

import com.cynero.player.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches the real AppActivity under Robolectric, with the data URI given as
 * -Dstart.uri (if any), and prints the detected store, GetStartupParams() and the native calls made.
 * Run: mvn -q test -Dtest=Start -Dstart.uri=cynero://play?level=1
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Device.launch(System.getProperty("start.uri"));
        System.out.println("Store: " + AppActivity.GetStore());
        System.out.println("GetStartupParams(): " + AppActivity.GetStartupParams());
        for (NativeSide.Call call : NativeSide.calls()) {
            System.out.println("Native call: " + call);
        }
    }
}
