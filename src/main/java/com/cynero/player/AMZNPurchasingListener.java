/*
 * Receives the Amazon Appstore purchasing SDK callbacks and forwards their outcomes to the
 * IapManager it is given, which stores the user id and marketplace, handles receipts and returns
 * purchase results to the caller. A user-data response stores or clears the user. A product-data
 * response refreshes which subscriptions are offered. A purchase-updates response stores the user,
 * hands over each receipt and keeps paging while more remain. A purchase response builds a JSON
 * summary of the receipt and maps each request status to a StoreResult. Failed product and update
 * requests are only logged, and nothing is retried here.
 */
package com.cynero.player;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import org.cocos2dx.lib.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class AMZNPurchasingListener implements PurchasingListener {

    private static final String TAG = "AMZNPurchasingListener";

    /**
     * Every callback reports to this manager; it is set once in the constructor and never
     * replaced.
     */
    private final IapManager iapManager;

    public AMZNPurchasingListener(final IapManager iapManager) {
        this.iapManager = iapManager;
        Log.i(TAG, "Payment: Amazon purchase listener constructed");
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d(TAG, "Payment: onUserDataResponse: requestId (" + response.getRequestId() + ") userIdRequestStatus: "
                + response.getRequestStatus() + ")");
        final UserDataResponse.RequestStatus result = response.getRequestStatus();
        switch (result) {
            case SUCCESSFUL:
                Log.i(TAG, "Payment: onUserDataResponse:  marketplace (" + response.getUserData().getMarketplace() + ") ");
                // The id and marketplace are read from the same user data object, so the pair
                // always belongs to one user.
                iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.w(TAG, "Payment: onUserDataResponse failed, status code is " + result);
                // On failure or no support, both the id and the marketplace are set to null; any
                // other status leaves the stored user unchanged.
                iapManager.setAmazonUserId(null, null);
                break;
            default:
                break;
        }

    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "Payment: onProductDataResponse: RequestStatus (" + status + ")");
        switch (status) {
            case SUCCESSFUL:
                Log.i(TAG, "Payment: onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
                Log.d(TAG, "Payment: onProductDataResponse: " + response.getProductData());
                // The whole product map, keyed by sku, is handed over, so subscription
                // availability changes only on a successful response.
                iapManager.refreshSubsAvailability(response.getProductData());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.w(TAG, "Payment: onProductDataResponse: failed, should retry request");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.d(TAG, "Payment: onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                + ") userId (" + response.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.i(TAG, "Payment: onPurchaseUpdatesResponse: success");
                // The user is stored before any receipt is handled, so the manager knows the
                // current user while processing the receipts below.
                iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                for (final Receipt receipt : response.getReceipts()) {
                    iapManager.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                }
                // Updates arrive in pages. Asking again with false continues from the end of the
                // last page instead of starting over, and that page comes back to this method, so
                // paging stops once hasMore is false.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.w(TAG, "Payment: onProductDataResponse: failed, should retry request");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {

        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        Log.d(TAG, "Payment: onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status +  ")");

        switch (status) {
            case SUCCESSFUL:

                final Receipt receipt = response.getReceipt();

                // Every JSON put runs before handleReceipt, so if one throws, the receipt is not
                // handled and the caller gets STORE_RESULT_PROCESS_ERROR instead of a subscribed
                // result.
                try {
                    final JSONObject receiptJson = new JSONObject();
                    receiptJson.put("receiptId", receipt.getReceiptId());
                    receiptJson.put("sku", receipt.getSku());
                    // The item type is a fixed value, not read from the receipt.
                    receiptJson.put("itemType", "SUBSCRIPTION");
                    receiptJson.put("purchaseDate", receipt.getPurchaseDate());

                    final JSONObject userDataJson = new JSONObject();
                    // The user id is the manager's stored value, set by an earlier user-data or
                    // updates response, not the id carried in this response.
                    userDataJson.put("userId", iapManager.getUserIapData().getAmazonUserId());

                    final JSONObject returnDataJson = new JSONObject();
                    returnDataJson.put("receipt", receiptJson);
                    returnDataJson.put("userData", userDataJson);

                    Log.d(TAG, "Payment: onPurchaseResponse: receipt json:" + receipt.toJSON());
                    Log.d(TAG, "Payment: onPurchaseResponse: RETURN data json:" + returnDataJson.toString());

                    Log.i(TAG, "Payment: onPurchaseResponse: successful");
                    // The receipt is handled before the result is returned, so the caller learns
                    // of the subscription only after the manager has processed it.
                    iapManager.handleReceipt(response.getRequestId().toString(), receipt, response.getUserData());
                    iapManager.returnPurchaseResult(StoreResult.STORE_RESULT_SUBSCRIBED, returnDataJson.toString());

                } catch (final JSONException e) {
                    Log.w(TAG, "Payment: onPurchaseResponse: exception", e);
                    iapManager.returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
                }
                break;
            case ALREADY_PURCHASED:
                Log.w(TAG, "Payment: onPurchaseResponse: already purchased, you should verify the subscription purchase on your side "
                        + "and make sure the purchase was granted to customer");
                // An existing subscription is reported as its own result rather than as an error.
                iapManager.returnPurchaseResult(StoreResult.STORE_RESULT_ALREADY_SUBSCRIBED);
                break;
            case INVALID_SKU:
                Log.w(TAG, "Payment: onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                // An unknown sku, a failure and an unsupported request all map to the same process
                // error.
                iapManager.returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.w(TAG, "Payment: onPurchaseResponse: failed so remove purchase request from local storage");
                iapManager.returnPurchaseResult(StoreResult.STORE_RESULT_PROCESS_ERROR);
                break;
            // Any other status returns no result to the caller; only the final log line runs.
            default:
                break;
        }
        Log.w(TAG, "Payment: onPurchaseResponse: returnPurchaseResult all done");
    }
}
