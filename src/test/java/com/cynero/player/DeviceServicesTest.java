package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.cynero.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    @Test
    public void encryptedTextDecryptsUntilTheNextLaunch() {
        Device.launch(null);
        String secret = AppActivity.encrypt("player-token");
        assertNotEquals("", secret);
        assertEquals("player-token", AppActivity.decrypt(secret));

        Device.launch(null);
        assertEquals("", AppActivity.decrypt(secret));
    }

    @Test
    public void textTooLongForTheKeyEncryptsToEmpty() {
        Device.launch(null);
        assertEquals("", AppActivity.encrypt(new String(new char[246]).replace('\0', 'x')));
    }

    @Test
    public void vibrationLasts50Milliseconds() {
        Device.launch(null);
        AppActivity.DoVibration();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void socialShareOpensAChooserWithBothTextsJoined() {
        AppActivity activity = Device.launch(null).get();
        AppActivity.socialShare("I scored", "1000 points");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I scored\n1000 points", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
