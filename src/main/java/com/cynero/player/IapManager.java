package com.cynero.player;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IapManager is a model for interaction with the Amazon IAP API.
 */
public class IapManager {

    /**
     * The tag used to log to adb console.
     **/
    private static final String TAG = "IapManager";

    /**
     * The activity which is responsible to start the application.
     */
    private final AppActivity m_activity;

    /**
     * Data about the current user.
     */
    private UserIapData userIapData;

    // Keeps track if a purchase is currently in progress.
    private boolean m_isPurchaseInProgress = false;

    private Map<String, Product> m_originalSkuData = new HashMap<String, Product>();

    // JSON representation of each available SKU
    private List<String> m_skuData = new ArrayList<String>();

    // Maps a product Id / Sku to it's price - populated during the first parse of the SKU data
    private Map<String, String> m_skuToPrice = new HashMap<String, String>();

    // The SKU of the purchase in progress
    private String m_pendingSku;

    //region NATIVE FUNCTIONS

    /**
     * The result of a purchase request.
     */
    public native void nativePurchaseResult(int result, String receipt, String sku);

    //endregion

    /**
     * A flag which is set to true when the class PostInitialize has been called
     * ensuring the Amazon IAP service is only started once.
     * @see #PostInitialize()
     */
    private static boolean s_isInitialized = false;

    /**
     * Create a new instance of the IapManager.
     *
     * @param activity The activity which started the service.
     */
    public IapManager(AppActivity activity) {
        this.m_activity = activity;
    }

    /**
     * Initializes the Amazon IAP service.
     * This method should only be called once per activity lifecycle.
     * @see #s_isInitialized
     */
    public void PostInitialize() {

        if (!s_isInitialized) {

            // Register a listener that will provide your application with the
            // responses to your requests to the Amazon Appstore.
            AMZNPurchasingListener purchasingListener = new AMZNPurchasingListener(this);

            // getUserData must be called before the product/purchase data.
            Log.d(TAG, "Payment: [PostInitialize] call getUserData");
            PurchasingService.registerListener(m_activity.getApplicationContext(), purchasingListener);
            PurchasingService.getUserData();

            // Call getProductData() to load the products' information.
            Log.d(TAG, "Payment: [PostInitialize] call getProductData for skus: " + AMZNSku.values());
            Set<String> skus = new HashSet<String>();
            for (AMZNSku sku : AMZNSku.values()) {
                skus.add(sku.getSku());
            }
            PurchasingService.getProductData(skus);

            s_isInitialized = true;
            Log.i(TAG, "Payment: IAP system initialised");
        }
    }

    /**
     * Set the amazon user ID that we will use to then check if this is the same user as currently logged into the IAP system here
     *
     * @param newUserId the user ID to set
     * @param newMarketplace The store origin / marketplace from which the user is buying from
     */
    public void setAmazonUserId(String newUserId, String newMarketplace) {
        if (newUserId == null) {
            Log.w(TAG, "Payment: set Amazon usr ID - no registered amazon account available. Refreshing.");
            if (userIapData != null) {
                userIapData = null;
                refreshUserSubs();
            }
        }
        else if (userIapData == null || !newUserId.equals(userIapData.getAmazonUserId())) {
            Log.w(TAG, "Payment: set Amazon usr ID - no registered IAP user available. Refreshing.");
            userIapData = new UserIapData(newUserId, newMarketplace);
            refreshUserSubs();
        }
    }

    /**
     * Handle a subscription purchase.
     * Cancelled receipts are revoked, active ones are verified and then granted.
     *
     * @param receipt The Receipt which should be processed.
     */
    public void handleSubscriptionPurchase(Receipt receipt, UserData userIapData) {
        try {
            //Subscription Expired/Cancelled
            if (receipt.isCanceled()) {
                revokeSubscription(receipt, userIapData.getUserId());
                Log.i(TAG, "Payment: receipt : Subscription expired/cancelled");
            }
            //Subscription Active
            else {
                //Verify
                boolean verified = verifyReceiptFromYourService(receipt.getReceiptId(), userIapData);
                if (!verified) {
                    Log.w(TAG, "Payment: receipt : Could not verify receipt");
                    return;
                }
                //Grant
                grantSubscriptionPurchase(receipt, userIapData);
                Log.i(TAG, "Payment: receipt : purchase granted");
            }
        } catch (Throwable e) {
            Log.w(TAG, "Payment: receipt : purchase exception", e);
        }
    }

    /**
     * Grant subscription purchase.
     *
     * @param receipt The Receipt which should be processed.
     */
    private void grantSubscriptionPurchase(Receipt receipt, UserData userData) {
        String sku = receipt.getSku();
        AMZNSku awsSku = AMZNSku.fromSku(sku, userIapData.getAmazonMarketplace());
        if (awsSku != AMZNSku.MONTHLY_SUB && awsSku != AMZNSku.ANNUAL_SUB) {
            Log.w(TAG, "Payment: The SKU [" + sku + "] in the receipt is not valid anymore ");
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
            return;
        }
        try {
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

            Log.i(TAG, "Payment: Purchase fulfilled for receipt " + receipt.getReceiptId() + " sku: " + receipt.getSku());

        } catch (Throwable e) {
            Log.e(TAG, "Payment: Failed to grant entitlement purchase" + ", with error " + e.getMessage());
            m_isPurchaseInProgress = false;
        }
    }

    /**
     * Handle a receipt from the Amazon IAP service.
     * Only subscription receipts are supported.
     *
     * @param requestId The ID of the request whose response held the receipt.
     * @param receipt The Receipt which should be processed.
     */
    public void handleReceipt(final String requestId, final Receipt receipt, final UserData userIapData) {
        switch (receipt.getProductType()) {
            case SUBSCRIPTION:
                Log.i(TAG, "Payment: Handling subscription purchase");
                handleSubscriptionPurchase(receipt, userIapData);
                break;
            case CONSUMABLE:
                Log.w(TAG, "Payment: Attempt to purchase consumable, which we don't support");
                break;
            case ENTITLED:
                Log.w(TAG, "Payment: Attempt to handle entitled, which we don't support");
                break;
        }
    }

    /**
     * Get the user data store in this class instance.
     *
     * @return An instance if the current user is known.
     * Null if not userdata has been retrieved yet (or cleared)
     */
    public UserIapData getUserIapData() {
        return userIapData;
    }

    /**
     * Rebuilds the available subscription data from the given products,
     * adding a JSON representation of each SKU to m_skuData.
     */
    public void refreshSubsAvailability(Map<String, Product> skus) {

        m_originalSkuData.clear();
        m_skuData.clear();
        
        Log.i(TAG, "Payment: refreshing the subs availability");
        Log.d(TAG, "[refreshSubsAvailablity] " + skus);
        m_originalSkuData.putAll(skus);

        for (Map.Entry<String, Product> entry : skus.entrySet()) {

            Product product = entry.getValue();
            try {
                Log.d(TAG, "[refreshSubsAvailability] " +product.toJSON());

                JSONObject skuJson = new JSONObject();
                skuJson.put("productId", product.getSku());
                skuJson.put("price", product.getPrice());
                skuJson.put("price_currency_code", userIapData.getAmazonMarketplace());
                skuJson.put("title", product.getTitle());
                skuJson.put("description", product.getDescription());
                // Amazon products have no subscription period, so derive it from the SKU name
                if (product.getSku().contains("monthly")) {
                    skuJson.put("subscriptionPeriod", "P1M");
                } else if(product.getSku().contains("annually")) {               
                    skuJson.put("subscriptionPeriod", "P1Y");
                } else {
                    Log.w(TAG, "[refreshSubsAvailability] UNKNOWN subscription period:" + product.getSku());
                    return;
                }
    
                Log.d(TAG, "[refreshSubsAvailability] :: " + skuJson.toString() );
                m_skuData.add(skuJson.toString());
                m_skuToPrice.put(product.getSku(), product.getPrice());
            } catch (JSONException e) {
                Log.w(TAG, "Payment: [refreshSubsAvailability] EXCEPTION:" , e);
            }
        }   // for (Map.Entry<String, Product> entry : skus.entrySet())
    }

    public void refreshUserSubs() {

        Log.w(TAG, "Payment: refreshUserSubs is blank");
    }

    public void returnPurchaseResult(final int result) {
        returnPurchaseResult(result, "{}");
    }

    public void returnPurchaseResult(final int result, final String receiptData) {
        if (m_isPurchaseInProgress) {
            Log.w(TAG, "Payment: [returnPurchaseResult] Returning result.");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.w(TAG, "Payment: [returnPurchaseResult]actual result send");

                    nativePurchaseResult(result, receiptData, m_pendingSku);

                    m_pendingSku = null;
                }
            });
        }
        Log.w(TAG, "Payment: [returnPurchaseResult] clearing in-progress purchase");
        m_isPurchaseInProgress = false;
    }

    public void PurchaseSku(String skuToPurchase) {

        if (m_isPurchaseInProgress) {
            Log.w(TAG, "Payment: [PurchaseSku] There is already a purchase in progress.  Aborting...");
        }
        else {
            m_pendingSku = skuToPurchase;
            PurchasingService.purchase(skuToPurchase);
            m_isPurchaseInProgress = true;
            Log.i(TAG, "Payment: [PurchaseSku] purchasing");
        }
    }

    public int GetSkuCount() {
        return m_skuData.size();
    }

    // Return the JSON built for the SKU at the given index
    public String GetSkuDetails(int index) {

        int count = GetSkuCount();
        if (index >= count) {
            Log.w(TAG, "Requesting sku detail beyond # available." +
                    " Avail:" + count + " idx:" + index);
            return "";
        }
        return m_skuData.get(index);
    }


    /**
     * Receipt verification; currently accepts every receipt.
     */
    private boolean verifyReceiptFromYourService(final String receiptId, final UserData userData) {

        Log.w(TAG, "Payment: verifyReceiptFromYourService is blank");
        return true;
    }

    /**
     * Revokes a subscription purchase; not implemented yet.
     */
    private void revokeSubscription(final Receipt receipt, final String userId) {

        Log.e(TAG, "Payment: revokeSubscription call not implemented");
    }
}
