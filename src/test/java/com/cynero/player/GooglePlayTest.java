package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynero.stubs.Device;
import com.cynero.stubs.NativeSide;
import com.cynero.stubs.PlayBilling;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    private static final String MONTHLY = "cynero.google.subscription.monthly";
    private static final String ANNUAL = "cynero.google.subscription.annual";
    private SkuDetails monthly;
    private SkuDetails annual;

    @Before
    public void catalogue() throws Exception {
        PlayBilling.reset();
        monthly = PlayBilling.addProduct(MONTHLY, "Monthly", "$4.99");
        PlayBilling.addProduct("cynero.google.other", "Other", "$1.99");
        annual = PlayBilling.addProduct(ANNUAL, "Annual", "$39.99");
        Device.launch(null);
    }

    private static void openPlayStore() {
        AppActivity.FakeStore(AppActivity.STORE_GOOGLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Object> buy(String sku) {
        AppActivity.PurchaseSku(sku);
        shadowOf(Looper.getMainLooper()).idle();
        List<NativeSide.Call> results = NativeSide.calls("nativePurchaseResult");
        return results.isEmpty() ? null : results.get(results.size() - 1).args;
    }

    @Test
    public void theTwoSubscriptionsBecomeSkuDetails() {
        openPlayStore();
        assertEquals(2, AppActivity.GetSkuCount());
        assertEquals(monthly.getOriginalJson(), AppActivity.GetSkuDetails(0));
        assertEquals(annual.getOriginalJson(), AppActivity.GetSkuDetails(1));
        assertEquals("", AppActivity.GetSkuDetails(2));
    }

    @Test
    public void aBoughtSubscriptionIsReportedAndAcknowledged() {
        openPlayStore();
        PlayBilling.letFlowsGoThrough(true);
        List<Object> result = buy(MONTHLY);
        assertEquals(0, result.get(0));
        assertEquals(MONTHLY, result.get(2));
        String receipt = (String) result.get(1);
        assertTrue(receipt.startsWith("[{") && receipt.endsWith("}]") && receipt.contains(MONTHLY));
        assertEquals(1, PlayBilling.acknowledged().size());
    }

    @Test
    public void cancelledOwnedAndUnavailableFlowsGiveTheirCodes() throws Exception {
        Purchase owned = PlayBilling.addOwned(ANNUAL);
        openPlayStore();
        assertEquals(Arrays.asList(owned.getPurchaseToken()), PlayBilling.acknowledged());

        assertEquals(Arrays.asList(2, "[" + owned.getOriginalJson() + "]", ANNUAL), buy(MONTHLY));
        assertEquals(1, buy(ANNUAL).get(0));
        PlayBilling.setServiceUp(false);
        assertEquals(3, buy(MONTHLY).get(0));
    }

    @Test
    public void aPurchaseInProgressRefusesAnotherAndUnknownSkusLaunchNothing() {
        openPlayStore();
        AppActivity.PurchaseSku("cynero.google.unknown");
        AppActivity.PurchaseSku(MONTHLY);
        AppActivity.PurchaseSku(ANNUAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(MONTHLY), PlayBilling.launched());
        assertEquals(1, NativeSide.calls("nativePurchaseResult").size());
    }
}
