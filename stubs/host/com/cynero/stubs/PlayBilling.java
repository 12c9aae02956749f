package com.cynero.stubs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the Google Play billing service, which these machines lack (no Play Store). A shadow of
 * BillingClient.Builder (listed in robolectric.properties) hands the app this client in place of the
 * library's. It answers unpaid: connected, subscriptions supported, no products, no purchases, and a
 * billing flow that ends as cancelled by the user, until a test's own call adds products
 * (addProduct), owned purchases (addOwned) or lets flows go through (letFlowsGoThrough). Buying an
 * owned SKU answers ITEM_ALREADY_OWNED; while the service is down (setServiceUp(false)) flows answer
 * SERVICE_UNAVAILABLE. Answers are built with the library's own SkuDetails / Purchase JSON
 * constructors and delivered on the main thread. Flows launched and acknowledgements are recorded.
 */
public class PlayBilling extends BillingClient {
    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<String, SkuDetails>();
    private static final List<Purchase> sOwned = new ArrayList<Purchase>();
    private static final List<String> sAcknowledged = new ArrayList<String>();
    private static final List<String> sLaunched = new ArrayList<String>();
    private static boolean sFlowsGoThrough;
    private static boolean sServiceUp = true;
    private static int sNextToken;

    private final PurchasesUpdatedListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    PlayBilling(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static void reset() {
        sProducts.clear();
        sOwned.clear();
        sAcknowledged.clear();
        sLaunched.clear();
        sFlowsGoThrough = false;
        sServiceUp = true;
    }

    public static SkuDetails addProduct(String sku, String title, String price) throws JSONException {
        SkuDetails details = new SkuDetails(new JSONObject().put("productId", sku).put("type", BillingClient.ProductType.SUBS)
                .put("title", title).put("description", title).put("price", price).put("price_currency_code", "USD").toString());
        sProducts.put(sku, details);
        return details;
    }

    public static Purchase addOwned(String sku) throws JSONException {
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + sNextToken).put("packageName", "com.cynero.player")
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + sNextToken++).put("acknowledged", false).put("autoRenewing", true).toString(), "signature");
        sOwned.add(purchase);
        return purchase;
    }

    public static void letFlowsGoThrough(boolean goThrough) {
        sFlowsGoThrough = goThrough;
    }

    public static void setServiceUp(boolean up) {
        sServiceUp = up;
    }

    /** The SKUs whose billing flow was launched, oldest first. */
    public static List<String> launched() {
        return new ArrayList<String>(sLaunched);
    }

    /** The purchase tokens acknowledged, oldest first. */
    public static List<String> acknowledged() {
        return new ArrayList<String>(sAcknowledged);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    private int serviceCode() {
        return sServiceUp ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult answer = result(serviceCode());
        mMain.post(() -> listener.onBillingSetupFinished(answer));
    }

    /**
     * Answers OK for every feature, even before startConnection or while setServiceUp(false)
     * holds; the library answers per feature and gives SERVICE_DISCONNECTED while the client is
     * not connected.
     */
    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            if (sProducts.containsKey(sku)) {
                found.add(sProducts.get(sku));
            }
        }
        final BillingResult answer = result(serviceCode());
        mMain.post(() -> listener.onSkuDetailsResponse(answer, found));
    }

    /**
     * Returns every owned purchase whatever product type the params ask for, while the library
     * returns only purchases of the requested type.
     */
    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<Purchase>(sOwned);
        final BillingResult answer = result(serviceCode());
        mMain.post(() -> listener.onQueryPurchasesResponse(answer, owned));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // zze() is the library's (obfuscated) accessor for the SkuDetails being bought.
        final String sku = ((SkuDetails) params.zze().get(0)).getSku();
        sLaunched.add(sku);
        boolean owned = false;
        for (Purchase purchase : sOwned) {
            owned |= purchase.getSkus().contains(sku);
        }
        final List<Purchase> bought = new ArrayList<Purchase>();
        int code = BillingResponseCode.USER_CANCELED;
        if (!sServiceUp) {
            code = BillingResponseCode.SERVICE_UNAVAILABLE;
        } else if (owned) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (sFlowsGoThrough) {
            try {
                bought.add(addOwned(sku));
                code = BillingResponseCode.OK;
            } catch (JSONException e) {
                code = BillingResponseCode.ERROR;
            }
        }
        final BillingResult answer = result(code);
        final List<Purchase> purchases = code == BillingResponseCode.OK ? bought : null;
        mMain.post(() -> mListener.onPurchasesUpdated(answer, purchases));
        return result(BillingResponseCode.OK);
    }

    /**
     * The token is recorded even when the answer is SERVICE_UNAVAILABLE, and the Purchase in
     * sOwned keeps acknowledged false, so later queries still report it unacknowledged; the
     * library's queries report a purchase as acknowledged once acknowledgement succeeds.
     */
    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        sAcknowledged.add(params.getPurchaseToken());
        final BillingResult answer = result(serviceCode());
        mMain.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    /**
     * Here the client is CONNECTED and ready at all times: before startConnection, after
     * endConnection and while the service is down. The library's client is ready only after setup
     * has succeeded.
     */
    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Empty, so the client goes on answering afterwards; the library's client, once ended, fails
     * later calls as disconnected.
     */
    @Override
    public void endConnection() {
    }

    // What the app does not call:
    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) { throw new UnsupportedOperationException(); }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { throw new UnsupportedOperationException(); }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { throw new UnsupportedOperationException(); }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) { throw new UnsupportedOperationException(); }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) { throw new UnsupportedOperationException(); }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) { throw new UnsupportedOperationException(); }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) { throw new UnsupportedOperationException(); }

    /** Hands the app a PlayBilling client from BillingClient.newBuilder(...).build(). */
    @Implements(BillingClient.Builder.class)
    public static class BuilderShadow {
        @RealObject
        private BillingClient.Builder mReal;
        private PurchasesUpdatedListener mListener;

        @Implementation
        protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return mReal;
        }

        /**
         * Builds with no checks: the library's build throws when no listener was set or pending
         * purchases were not enabled, while here an unset listener is simply passed on as null.
         */
        @Implementation
        protected BillingClient build() {
            return new PlayBilling(mListener);
        }
    }
}
