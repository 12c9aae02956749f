/*
 * Connects to Google Play Billing, loads the details of two fixed subscription SKUs and the user's
 * current subscription purchases, and runs one subscription purchase at a time, reporting each
 * outcome to native code through nativePurchaseResult. The constructor starts the connection. Once
 * it succeeds, the SKU query fills m_skuData, which GetSkuCount, GetSkuDetails and PurchaseSku
 * read, and the purchase query rebuilds m_purchases. Purchase-flow results and query results both
 * pass through onPurchasesUpdated into handlePurchase and returnPurchaseResult, where
 * m_isPurchaseInProgress decides whether anything reaches native code. Every request goes through
 * executeServiceRequest, which reconnects first when the service is not connected.
 */
package com.cynero.player;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Log;

public class GPBillingManager implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = "GPBillingManager";
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String BASE64_ENCODED_PUBLIC_KEY = "FIXME-REPLACE_WHEN_ACCOUNT_IS_VALID";
    /**
     * Set true only by a successful setup callback, and false on a failed setup or a disconnect;
     * executeServiceRequest reads it to decide whether to reconnect before running a request.
     */
    private boolean m_isServiceConnected = false;
    /**
     * True from the moment the billing flow is launched until returnPurchaseResult runs. While it
     * is set, PurchaseSku refuses new requests, and only while it is set does returnPurchaseResult
     * call native code.
     */
    private boolean m_isPurchaseInProgress = false;
    private final Activity m_activity;
    /**
     * Emptied only when a purchase query succeeds, so purchases from a completed flow are appended
     * to what the last query left, and all of them go into the receipt.
     */
    private final List<Purchase> m_purchases = new ArrayList<Purchase>();
    /**
     * Holds the response code of the last setup attempt, or -1 until the first setup callback
     * arrives.
     */
    private int m_billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * Filled in reply order by the SKU query and never cleared here, so its indexes are the ones
     * GetSkuDetails exposes; it stays empty until that query replies.
     */
    private List<SkuDetails> m_skuData = new ArrayList<SkuDetails>();
    private BillingClient m_billingClient;
    // The subscription SKUs whose details are queried to fill m_skuData
    private static String s_skuArray[] = { "cynero.google.subscription.monthly", "cynero.google.subscription.annual" };

    private SkuDetails m_pendingPurchase; // the SKU selected for the purchase flow in progress

    public interface BillingUpdatesListener {
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    public GPBillingManager(Activity activity) {
        Log.i(TAG, "Payment: Creating GPBillingManager...");
        m_activity = activity;
        // Registering this object as the listener routes every purchase-flow result into
        // onPurchasesUpdated.
        m_billingClient = BillingClient.newBuilder(m_activity).enablePendingPurchases().setListener(this).build();

        Log.i(TAG, "Payment: Starting setup...");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.i(TAG, "Payment: Setup successful. Querying inventory.");
                // Both queries go through executeServiceRequest, and since this runs right after a
                // successful setup they are issued at once; their replies arrive asynchronously in
                // no guaranteed order.
                querySubscriptionSkuData();
                queryPurchases();
            }
        });
    }

    /**
     * Records a purchase in the local purchases list, and acknowledges it if it is bought and not yet
     * acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        Log.i(TAG, "Payment: Adding a purchase:" + purchase);
        // Appended without any duplicate check.
        m_purchases.add(purchase);
        // Only a purchased, unacknowledged purchase is acknowledged; a pending one is recorded but
        // not acknowledged, and the acknowledgement reply goes to onAcknowledgePurchaseResponse.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            m_billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), this);
        }
    }

    /**
     * Receives the subscription query reply. On an OK reply it clears m_purchases and feeds the
     * new list through onPurchasesUpdated with a synthesized OK result, so handlePurchase rebuilds
     * the list and acknowledges any unacknowledged purchase; on a non-OK reply the previous list
     * stays as it was.
     */
    private void onQueryPurchasesFinished(BillingResult billingInfoResult, List<Purchase> purchasesList) {

        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (m_billingClient == null || billingInfoResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Payment: ERROR: GP Billing client was null or bad result code:" + billingInfoResult.getResponseCode());
            return;
        }

        Log.i(TAG, "Payment: Querying for subscriptions was successful");

        // Replace the purchases inventory with the new list of subscriptions
        m_purchases.clear();

        // Reusing the OK path also calls returnPurchaseResult with the subscribed result, which
        // reaches native code only if a purchase flow is in progress at that moment.
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchasesList);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Each response code maps to exactly one store result, and every branch calls
        // returnPurchaseResult, which clears the in-progress flag whether or not it sends
        // anything.
        int resultCode = billingResult.getResponseCode();

        // Results passed to native: 0 = OK, 1 = already owned, 2 = cancelled, 3 = error
        switch (resultCode) {
            case BillingClient.BillingResponseCode.OK:
                // Only this branch changes m_purchases; every other code leaves the stored
                // purchases untouched, so a cancelled flow still reports whatever the last query
                // found.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                // Sent after every purchase in the update is recorded, so the receipt already
                // includes them.
                returnPurchaseResult(StoreResult.STORE_RESULT_SUBSCRIBED);
                Log.i(TAG, "Payment: onPurchasesUpdated() - OK");
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.w(TAG, "Payment: onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                returnPurchaseResult(StoreResult.STORE_RESULT_ABANDONED);
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                Log.w(TAG, "Payment: onPurchasesUpdated() - Billing service reports as unavailable");
                returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Log.w(TAG, "Payment: onPurchasesUpdated() - ITEM is UNAVAILABLE");
                returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Log.w(TAG, "Payment: onPurchasesUpdated() - Billing API version is not supported");
                returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.w(TAG, "Payment: onPurchasesUpdated() - ITEM is already owned  ITEM_ALREADY_OWNED)");
                returnPurchaseResult(StoreResult.STORE_RESULT_ALREADY_SUBSCRIBED);
                break;
            // Any response code not listed above, such as ERROR or DEVELOPER_ERROR, is reported as
            // a process error.
            default:
                Log.w(TAG, "Payment: onPurchasesUpdated() got unknown resultCode: " + resultCode);
                returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
                break;
        }
    }

    /**
     * Start a startServiceConnection to Google Play.
     * @param executeOnSuccess action to perform when connection success. No action will be performed
     *                         if passed as {@code null}.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call starts a new connection attempt on the same client and reports through its own
        // listener.
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onBillingSetupFinished(BillingResult billingResult) {
                // executeOnSuccess runs only on an OK setup; on failure it is dropped, so a
                // request queued through executeServiceRequest never runs.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Payment: Billing setup success");
                    m_isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    Log.w(TAG, "Payment: ERROR with billing setup:" + billingResult);
                    m_isServiceConnected = false;
                }

                // Stored after executeOnSuccess has run, so code inside that callback still sees
                // the previous value.
                m_billingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection is restarted on the next request through executeServiceRequest().
                Log.i(TAG, "Payment: Billing service DISCONNECTED");
                // Only the flag is cleared here; no reconnect is started.
                m_isServiceConnected = false;
            }
        });
    }


    /**
     * Asks the client synchronously whether subscriptions are supported; any non-OK code,
     * including one returned while not connected, gives false.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingInfoResult =
                m_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingInfoResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Payment: ERROR: Subscriptions are NOT supported on this device");
            return false;
        }
        return true;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way
     * through a listener
     */
    private void queryPurchases() {

        // beware, this is asyncronous, we will be waiting in onQueryPurchasesFinished(result, resultList
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Query for the subscriptions
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS).build();

                m_billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList) {
                        // A non-OK reply is only logged here; onQueryPurchasesFinished then
                        // rejects it and keeps the previous purchases.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "Payment: Got an error response trying to query subscription purchases: " + result.getResponseCode());
                        }
                        if (purchasesList == null) {
                            Log.e(TAG, "Payment: Null purchase result returned a null list of subscriptions - error - making it an empty list instead");
                            // Replacing null with an empty list lets the size log and the OK path
                            // in onPurchasesUpdated iterate without a null check.
                            purchasesList = new ArrayList<Purchase>();
                        }
                        Log.i(TAG, "Payment: Querying subscriptions result code: " + result.getResponseCode() + " num subs: " + purchasesList.size());
                        onQueryPurchasesFinished(result, purchasesList);
                    }
                });
            }   // end run()
        });
    }

    /**
     * Posts the report to the UI thread only when a purchase is in progress. The receipt is a JSON
     * array of each stored purchase's original JSON, and the sku argument is the first SKU of the
     * last purchase in the list. For example, purchases A and B give "[A,B]" with B's SKU, while
     * an empty list sends two empty strings.
     */
    private void returnPurchaseResult(final int result) {
        if (m_isPurchaseInProgress) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Payment: returning Purchase result.");

                    // m_purchases is read when the posted runnable runs on the UI thread, not when
                    // this method is called, so changes made in between are included.
                    if (m_purchases.isEmpty() == true) {
                        nativePurchaseResult(result, "","");
                    } else {
                        StringBuilder purchases = new StringBuilder();
                        purchases.append("[");
                        boolean isFirstPurchase = true;
                        String sku = "";

                        for (Purchase obj : m_purchases) {
                            if (!isFirstPurchase) {
                                purchases.append(",");
                            } else {
                                isFirstPurchase = false;
                            }
                            purchases.append(obj.getOriginalJson());
                            // Overwritten on every iteration, so only the last purchase's first
                            // SKU survives.
                            sku = obj.getSkus().get(0);
                            m_pendingPurchase = null;
                        }
                        purchases.append("]");
                        nativePurchaseResult(result, purchases.toString(), sku);
                    }
                }
            });
        }
        //important to do this outside the above, since the above is done in UI thread
        m_isPurchaseInProgress = false;
    }

    // Results go to onPurchasesUpdated(), which then calls returnPurchaseResult()
    public void PurchaseSku(String skuToPurchase) {

        // The flag is set only when the billing flow launches, so a second call made while the
        // connection is still being set up passes this check.
        if (m_isPurchaseInProgress) {
            Log.w(TAG, "Payment: [PurchaseSku] (Google) There is already a purchase in progress.  Aborting...");
            return;
        }

        SkuDetails skuDetails = null;
        // Linear search by exact SKU string. skuDetails is reset to null on each mismatch, so null
        // after the loop means not found. That is also the result while m_skuData is still empty
        // because the SKU query has not replied.
        for (int i = 0 ; i < m_skuData.size(); i++ ) {
            skuDetails = m_skuData.get(i);
            if (skuDetails.getSku().equals(skuToPurchase)) {
                break;
            } else {
                Log.w(TAG, "Payment: [PurchaseSku] Not:'" + skuDetails.getSku() + "'");
                skuDetails = null;
            }
        }

        if (skuDetails == null) {
            Log.w(TAG, "Payment: [PurchaseSku] Could NOT find sku:" + skuToPurchase);
            // No purchase is in progress at this point, so returnPurchaseResult sends nothing to
            // native code and only clears the flag.
            returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
            return;
        }

        m_pendingPurchase = skuDetails;
        // need to assign to final here for threading
        final SkuDetails skuDetailsFinal = skuDetails;

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                Log.i(TAG, "Payment: [PurchaseSku] sku: " + skuDetailsFinal.getSku());
                // Set on whichever thread runs the request: the caller's when connected, or the
                // setup callback's otherwise. If setup fails, the request never runs and the flag
                // stays false.
                m_isPurchaseInProgress = true;

                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsFinal).build();
                m_billingClient.launchBillingFlow(m_activity, flowParams);
            }
        });
    }

    /**
     * Counts the SKU details received so far, which is 0 until the SKU query replies.
     */
    public int GetSkuCount() {
        return m_skuData.size();
    }

    // Return the Google Play JSON of the SKU at the given index
    public String GetSkuDetails(int index) {

        int count = GetSkuCount();

        // Callers must pass an index from 0 to GetSkuCount() - 1; an index at or past the count
        // returns an empty string, e.g. index 2 with two SKUs loaded.
        if (index >= count) {
            Log.w(TAG, "Payment: Requesting sku detail beyond # available.  Avail:" + count + " Requested:" + index);
            return "";
        }
        return m_skuData.get(index).getOriginalJson();
    }

    /**
     * Queries the Google Play details of the subscriptions that the app knows about.
     */
    private void querySubscriptionSkuData() {
        // s_skuArray names two SKUs, so one reply adds at most two entries, and fewer if the store
        // does not know one of them.
        querySkuDetailsAsync(BillingClient.ProductType.SUBS, Arrays.asList(s_skuArray));
    }

    private void querySkuDetailsAsync(final String itemType, final List<String> skuList) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {

                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                skuDetailsParams.setSkusList(skuList)
                        .setType(itemType);
                m_billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                // Only nulls end the reply early; whatever list arrives is added
                                // regardless of its response code.
                                if (billingResult == null) {
                                    Log.w(TAG, "Payment: onSkuDetailResponse: billingResult is null");
                                    return;
                                } else if (skuDetailsList == null) {
                                    Log.w(TAG, "Payment: onSkuDetailResponse: skuDetailsList is null");
                                    return;
                                }
                                Log.d(TAG, "Payment: SKU DETAIL REPLY:" + billingResult + ":" + skuDetailsList);
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (skuDetails == null) {
                                        continue;
                                    }
                                    Log.i(TAG, "Payment: got SKU detail : " + skuDetails.getDescription());

                                    // Null entries are skipped above, so the count grows only by
                                    // real details, in reply order.
                                    m_skuData.add(skuDetails);

                                }   // end for each entry in skuDetailsList
                            }
                        });
            }   // end run()
        });
    }

    // Runs the request now if connected, otherwise once the connection has been set up.
    private void executeServiceRequest(Runnable runnable) {
        // When not connected, the runnable becomes the success action of a fresh connection
        // attempt, so it runs later in the setup callback, or never if setup fails.
        if (m_isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The outcome is only logged. A purchase still unacknowledged passes through
        // handlePurchase again on the next successful purchase query, which retries the
        // acknowledgement.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "Payment: [onAckPurchaseResponse] Purchase acknowledged");
        } else {
            Log.w(TAG, "Payment: [onAckPurchaseResponse] Something went wrong with acknowledgement:" + billingResult.getResponseCode() +
                    " Msg:" + billingResult.getDebugMessage());
        }
    }

    // JNI interface implemented by cocos; the receipt is a JSON array of purchases
    public native void nativePurchaseResult(int result, String receipt, String sku);
}
