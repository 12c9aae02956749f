package com.cynero.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.cynero.stubs.Appstore;
import com.cynero.stubs.Device;
import com.cynero.stubs.NativeSide;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonTest {
    private static final String MONTHLY = "cynero.amazon.subscription.monthly";
    private static final String ANNUAL = "cynero.amazon.subscription.annually";

    @Before
    public void appstore() {
        Appstore.reset();
        Appstore.signIn("amzn1.user", "US");
        Appstore.addProduct(MONTHLY, "Monthly", "$4.99");
        Device.launch(null);
        AppActivity.FakeStore(AppActivity.STORE_AMAZON);
    }

    private static void setupStore() {
        AppActivity.SetupStore();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Object> buy(String sku) {
        AppActivity.PurchaseSku(sku);
        shadowOf(Looper.getMainLooper()).idle();
        List<NativeSide.Call> results = NativeSide.calls("nativePurchaseResult");
        return results.get(results.size() - 1).args;
    }

    @Test
    public void setupAsksForUserThenProductsOnceAndListsSkuJson() throws Exception {
        setupStore();
        setupStore();
        assertEquals(Arrays.asList("getUserData", "getProductData"), Appstore.requests());
        assertEquals(1, AppActivity.GetSkuCount());
        JSONObject sku = new JSONObject(AppActivity.GetSkuDetails(0));
        assertEquals(MONTHLY, sku.getString("productId"));
        assertEquals("$4.99", sku.getString("price"));
        assertEquals("US", sku.getString("price_currency_code"));
        assertEquals("Monthly", sku.getString("title"));
        assertEquals("Monthly", sku.getString("description"));
        assertEquals("P1M", sku.getString("subscriptionPeriod"));
        assertEquals("", AppActivity.GetSkuDetails(1));
    }

    @Test
    public void aSuccessfulPurchaseIsFulfilledAndReported() throws Exception {
        setupStore();
        Appstore.letPurchasesGoThrough(true);
        List<Object> result = buy(MONTHLY);
        assertEquals(0, result.get(0));
        assertEquals(MONTHLY, result.get(2));
        JSONObject returned = new JSONObject((String) result.get(1));
        String receiptId = returned.getJSONObject("receipt").getString("receiptId");
        assertEquals(MONTHLY, returned.getJSONObject("receipt").getString("sku"));
        assertEquals("amzn1.user", returned.getJSONObject("userData").getString("userId"));
        assertEquals(Arrays.asList(receiptId + ":FULFILLED"), Appstore.fulfilments());
    }

    @Test
    public void ownedInvalidAndFailedPurchasesGiveTheirCodes() {
        Appstore.addProduct(ANNUAL, "Annual", "$39.99");
        Appstore.markOwned(ANNUAL, false);
        setupStore();
        assertEquals(Arrays.asList(1, "{}", ANNUAL), buy(ANNUAL));
        assertEquals(3, buy("cynero.amazon.unknown").get(0));
        assertEquals(3, buy(MONTHLY).get(0));
    }

    @Test
    public void aPurchaseInProgressRefusesAnother() {
        setupStore();
        AppActivity.PurchaseSku(MONTHLY);
        AppActivity.PurchaseSku(ANNUAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("getUserData", "getProductData", "purchase:" + MONTHLY), Appstore.requests());
        assertEquals(1, NativeSide.calls("nativePurchaseResult").size());
    }

    @Test
    public void purchaseUpdatePagesGrantActiveReceiptsOnly() {
        Receipt active = Appstore.markOwned(MONTHLY, false);
        Appstore.markOwned(ANNUAL, true);
        setupStore();
        PurchasingService.getPurchaseUpdates(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("getUserData", "getProductData", "getPurchaseUpdates:true", "getPurchaseUpdates:false"),
                Appstore.requests());
        assertEquals(Arrays.asList(active.getReceiptId() + ":FULFILLED"), Appstore.fulfilments());
    }
}
