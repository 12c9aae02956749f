package com.cynero.stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.b;
import com.amazon.device.iap.internal.d;
import com.amazon.device.iap.internal.e;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Amazon Appstore, which these machines lack. It takes the place of the SDK's
 * transport to the Appstore (its request handler, com.amazon.device.iap.internal.e, handed out by a
 * shadow of the SDK's implementation factory listed in robolectric.properties), and answers the
 * registered PurchasingListener on the main thread with responses made by the SDK's own builders.
 * It answers unpaid: no signed-in user (user data FAILED) and no catalogue until a test's own call
 * sets them (signIn, addProduct), no owned receipts, and a purchase that FAILS, until a test's own
 * call lets purchases go through (letPurchasesGoThrough) or marks a SKU owned (markOwned). A SKU
 * outside the catalogue is INVALID_SKU, an owned one ALREADY_PURCHASED. Purchase updates come one
 * receipt a page. Requests and fulfilment notices are recorded.
 */
public class Appstore implements e {
    private static final List<String> sRequests = new ArrayList<String>();
    private static final List<String> sFulfilments = new ArrayList<String>();
    private static final Map<String, Product> sCatalogue = new HashMap<String, Product>();
    private static final List<Receipt> sReceipts = new ArrayList<Receipt>();
    private static UserData sUser;
    private static boolean sPurchasesGoThrough;
    private static int sUpdatesCursor;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static void reset() {
        sRequests.clear();
        sFulfilments.clear();
        sCatalogue.clear();
        sReceipts.clear();
        sUser = null;
        sPurchasesGoThrough = false;
    }

    public static void signIn(String userId, String marketplace) {
        sUser = new UserDataBuilder().setUserId(userId).setMarketplace(marketplace).build();
    }

    public static void addProduct(String sku, String title, String price) {
        sCatalogue.put(sku, new ProductBuilder().setSku(sku).setProductType(ProductType.SUBSCRIPTION).setTitle(title)
                .setDescription(title).setPrice(price).setSmallIconUrl("https://appstore.example/icon.png").build());
    }

    public static void letPurchasesGoThrough(boolean goThrough) {
        sPurchasesGoThrough = goThrough;
    }

    /** Gives the signed-in user a receipt for the SKU, cancelled or not. */
    public static Receipt markOwned(String sku, boolean cancelled) {
        Receipt receipt = new ReceiptBuilder().setReceiptId("receipt-" + (sReceipts.size() + 1)).setSku(sku)
                .setProductType(ProductType.SUBSCRIPTION).setPurchaseDate(new Date()).setCancelDate(cancelled ? new Date() : null).build();
        sReceipts.add(receipt);
        return receipt;
    }

    /** The requests made, oldest first: getUserData, getProductData, purchase:SKU, getPurchaseUpdates:RESET. */
    public static List<String> requests() {
        return new ArrayList<String>(sRequests);
    }

    /** The fulfilment notices, oldest first, as RECEIPT_ID:RESULT. */
    public static List<String> fulfilments() {
        return new ArrayList<String>(sFulfilments);
    }

    private void answer(Runnable response) {
        mMain.post(response);
    }

    private static PurchasingListener listener() {
        return d.e().a();
    }

    @Override
    public void a(final RequestId requestId) {
        sRequests.add("getUserData");
        final UserDataResponse response = new UserDataResponseBuilder().setRequestId(requestId).setUserData(sUser)
                .setRequestStatus(sUser != null ? UserDataResponse.RequestStatus.SUCCESSFUL : UserDataResponse.RequestStatus.FAILED).build();
        answer(() -> listener().onUserDataResponse(response));
    }

    @Override
    public void a(final RequestId requestId, final Set<String> skus) {
        sRequests.add("getProductData");
        Map<String, Product> products = new HashMap<String, Product>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (sCatalogue.containsKey(sku)) {
                products.put(sku, sCatalogue.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        final ProductDataResponse response = new ProductDataResponseBuilder().setRequestId(requestId)
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setProductData(products).setUnavailableSkus(unavailable).build();
        answer(() -> listener().onProductDataResponse(response));
    }

    @Override
    public void a(final RequestId requestId, final String sku) {
        sRequests.add("purchase:" + sku);
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
        if (sUser != null && !sCatalogue.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (sUser != null && owned(sku)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (sUser != null && sPurchasesGoThrough) {
            receipt = markOwned(sku, false);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        final PurchaseResponse response = new PurchaseResponseBuilder().setRequestId(requestId).setUserData(sUser)
                .setRequestStatus(status).setReceipt(receipt).build();
        answer(() -> listener().onPurchaseResponse(response));
    }

    private static boolean owned(String sku) {
        for (Receipt receipt : sReceipts) {
            if (receipt.getSku().equals(sku) && !receipt.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void a(final RequestId requestId, final boolean reset) {
        sRequests.add("getPurchaseUpdates:" + reset);
        if (reset) {
            sUpdatesCursor = 0;
        }
        List<Receipt> page = sUpdatesCursor < sReceipts.size() ? Collections.singletonList(sReceipts.get(sUpdatesCursor++))
                : Collections.<Receipt>emptyList();
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponseBuilder().setRequestId(requestId).setUserData(sUser)
                .setRequestStatus(sUser != null ? PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL : PurchaseUpdatesResponse.RequestStatus.FAILED)
                .setReceipts(page).setHasMore(sUpdatesCursor < sReceipts.size()).build();
        answer(() -> listener().onPurchaseUpdatesResponse(response));
    }

    @Override
    public void a(RequestId requestId, String receiptId, FulfillmentResult result) {
        sFulfilments.add(receiptId + ":" + result);
    }

    @Override
    public void a(Context context, Intent intent) {
    }

    /** Hands the SDK this Appstore as its request handler. */
    @Implements(b.class)
    public static class ImplementationFactoryShadow {
        @Implementation
        protected e a(Context context) {
            return new Appstore();
        }
    }
}
