package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;

import com.cynero.stubs.Device;
import com.cynero.stubs.NativeSide;
import com.cynero.stubs.ShareDataService;
import com.dalvera.IShareData;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChinaMobileTest {
    private static List<Object> reported(String nativeCall) {
        shadowOf(Looper.getMainLooper()).idle();
        return NativeSide.calls(nativeCall).get(0).args;
    }

    @Test
    public void theBoundServiceReportsTheUserId() {
        ShareDataService.install(Collections.singletonMap("UserId", "cm-user-42"));
        Device.launch(null);
        assertEquals(AppActivity.STORE_CHINA_MOBILE, AppActivity.GetStore());
        assertEquals(Arrays.asList("cm-user-42"), reported("notifyServiceID"));
    }

    @Test
    public void failuresAreReportedByReason() {
        Device.launch(null);
        AppActivity.FakeStore(AppActivity.STORE_CHINA_MOBILE);
        assertEquals(Arrays.asList("notInstalled"), reported("notifyServiceFailure"));

        ShareDataService.install(Collections.singletonMap("UserId", "cm-user-42")).die();
        Device.launch(null);
        assertEquals(Arrays.asList("error"), reported("notifyServiceFailure"));

        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.dalvera.IShareData");
        Device.launch(null);
        assertEquals(Arrays.asList("noBinding"), reported("notifyServiceFailure"));

        // A service whose onBind returns null: the platform calls onNullBinding.
        new ServiceInfo().ConnectToService(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
                connection.onNullBinding(new ComponentName(ShareDataService.PACKAGE, "ShareDataService"));
                return true;
            }
        });
        assertEquals(Arrays.asList("notInstalled"), NativeSide.calls("notifyServiceFailure").get(1).args);
    }

    @Test
    public void remoteCallsReturnTheServedValues() throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        for (Method getter : IShareData.class.getDeclaredMethods()) {
            values.put(getter.getName().substring(3), "value of " + getter.getName());
        }
        IShareData box = IShareData.Stub.asInterface(new ShareDataService.RemoteBinder(new ShareDataService(values)));
        assertFalse(box instanceof ShareDataService);
        for (Method getter : IShareData.class.getDeclaredMethods()) {
            assertEquals("value of " + getter.getName(), getter.invoke(box));
        }
    }

    @Test
    public void anUnhandledCodeFallsBackToTheDefaultOnceSet() throws Exception {
        IShareData box = IShareData.Stub.asInterface(new ShareDataService.RemoteBinder(new Binder()));
        assertNull(box.getUserId());
        IShareData.Stub.setDefaultImpl(new IShareData.Default() {
            @Override
            public String getUserId() {
                return "default-user";
            }
        });
        assertEquals("default-user", box.getUserId());
    }
}
