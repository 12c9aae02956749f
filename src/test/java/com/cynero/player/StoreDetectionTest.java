/*
 * Checks how AppActivity picks its store at launch. A TrueIDTV brand wins over the installer. An
 * installer package name wins over store apps found installed. With neither, an installed China
 * Mobile or Samsung store decides, or else the store is sideloaded. FakeStore is also checked: it
 * builds the billing manager that matches the store, drops the other one, and leaves everything as
 * it was for an id above HIGHEST_VALID_STORE_ID.
 */
package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cynero.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreDetectionTest {
    private final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();

    /**
     * Registers the package with the shadow package manager, so the app finds it installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(packageManager).installPackage(info);
    }

    @Test
    public void installerDecidesTheStore() {
        String[] installers = {"com.amazon.venezia", "com.android.vending", "com.google.android.packageinstaller", "com.example.market"};
        int[] stores = {AppActivity.STORE_AMAZON, AppActivity.STORE_GOOGLE, AppActivity.STORE_GOOGLE, AppActivity.STORE_SIDELOADED};
        install("cn.gd.snm.snmcm"); // an installer wins over installed stores
        for (int i = 0; i < installers.length; i++) {
            // Each launch reads the installer afresh. Both Google installers map to STORE_GOOGLE.
            // com.example.market falls to sideloaded even though the China Mobile package is
            // installed.
            packageManager.setInstallerPackageName("com.cynero.player", installers[i]);
            Device.launch(null);
            assertEquals(installers[i], stores[i], AppActivity.GetStore());
        }
    }

    @Test
    public void installedStoresDecideWithoutAnInstaller() {
        Device.launch(null);
        assertEquals(AppActivity.STORE_SIDELOADED, AppActivity.GetStore());

        install("com.sec.android.app.samsungapps");
        Device.launch(null);
        assertEquals(AppActivity.STORE_SAMSUNG, AppActivity.GetStore());

        // Samsung's package is still installed here, so China Mobile ranks above Samsung.
        install("cn.gd.snm.snmcm");
        Device.launch(null);
        assertEquals(AppActivity.STORE_CHINA_MOBILE, AppActivity.GetStore());
    }

    @Test
    public void trueIdTvWinsOverTheInstaller() {
        ShadowBuild.setBrand("TrueIDTV");
        packageManager.setInstallerPackageName("com.cynero.player", "com.android.vending");
        Device.launch(null);
        assertEquals(AppActivity.STORE_TRUE_ID_TV, AppActivity.GetStore());
    }

    @Test
    public void setStoreBuildsTheMatchingManagerAndIgnoresUnknownStores() {
        Device.launch(null);

        AppActivity.FakeStore(AppActivity.STORE_GOOGLE);
        // The managers are private statics, so they are read through reflection.
        assertNotNull(ReflectionHelpers.getStaticField(AppActivity.class, "m_gpBillingManager"));
        assertNull(ReflectionHelpers.getStaticField(AppActivity.class, "m_amznIapManager"));

        AppActivity.FakeStore(AppActivity.STORE_AMAZON);
        assertNull(ReflectionHelpers.getStaticField(AppActivity.class, "m_gpBillingManager"));
        assertNotNull(ReflectionHelpers.getStaticField(AppActivity.class, "m_amznIapManager"));

        // HIGHEST_VALID_STORE_ID + 1 is ignored: the store stays Amazon, and the Amazon manager is
        // kept.
        AppActivity.FakeStore(AppActivity.HIGHEST_VALID_STORE_ID + 1);
        assertEquals(AppActivity.STORE_AMAZON, AppActivity.GetStore());
        assertNotNull(ReflectionHelpers.getStaticField(AppActivity.class, "m_amznIapManager"));
    }
}
