/*
 * Implements the PurchaseHelper interface against Amazon's in-app purchasing service. initIAP
 * registers this object as the PurchasingListener, then requests user data and purchase updates.
 * Amazon answers asynchronously through the on...Response callbacks, which clear the busy flag,
 * mark the store available, fill the product inventory and record owned SKUs. Callers add SKUs,
 * then requestAppStoreInfo fetches product details, deferring itself until user data arrives if
 * setup is still pending. Ownership checks consult a SharedPreferences cache first and then the
 * in-memory purchase list. Each purchase or purchase-update response ends with a local
 * PURCHASES_UPDATED broadcast.
 */
package com.zenvira.library.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.zenvira.library.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AmazonPurchaseHelper implements PurchasingListener, PurchaseHelper {

    /**
     * Action of the broadcast sent after each purchase or purchase-update response. It goes
     * through LocalBroadcastManager, so receivers must register there.
     */
    public final static String PURCHASES_UPDATED = "com.zenvira.library.PURCHASES_UPDATED";

    public final static String TAG = "AmazonPurchaseHelper";

    private Context appContext;

    /**
     * Amazon IAP
     */
    private Map<String, Product> amazonInventory = null;
    /**
     * Set true before each outgoing request and false at the start of each response callback.
     */
    private boolean amazonStoreBusy = false;
    /**
     * Records a requestAppStoreInfo call made before user data arrived, so that onUserDataResponse
     * can replay it once.
     */
    private boolean iapInitInfoRequester = false;
    private boolean iapAvailable = false;
    private String iapKey = "";
    private List<String> iapProducts = new ArrayList<String>();
    /**
     * Purchase and purchase-update responses append here with no duplicate check. The list is only
     * queried with contains, so repeated SKUs do not change any answer.
     */
    private List<String> amazonPurchases = new ArrayList<String>();
    private String currentUserID = "";


    public AmazonPurchaseHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void initIAP(String key) {

        iapKey = key;
        Log.d(TAG,"Java::initIAP - initIAP (enabled)");

        // Availability is reset first, so a failed or repeated init reports the store unavailable
        // until onUserDataResponse succeeds.
        iapAvailable = false;
        if ((iapKey == null) || (iapKey.length() == 0)) {
            Log.e(TAG,"Java::initIAP - Failed to initialize IAP as no key was set");
            return;
        }

        Log.d(TAG, "Java::initIAP - Registering Amazon Purchasing Observer");
        // Register an observer for Amazon IAP callbacks
        amazonStoreBusy = true;
        // The listener must be registered before the requests below, because their results arrive
        // only through its callbacks.
        PurchasingService.registerListener(appContext, this);

        // Request the user data (uniquely identifies the user for their purchases)
        PurchasingService.getUserData();

        // Get pending purchases. If any are present, call onPurchaseUpdatesResponse
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public boolean isAppStoreAvailable() {
        Log.d(TAG,"Java::isAppStoreAvailable - "+iapAvailable);
        return iapAvailable;
    }

    @Override
    public boolean isAppStoreBusy() {
        Log.d(TAG,"Java::isAppStoreBusy - "+amazonStoreBusy);
        return amazonStoreBusy;
    }

    @Override
    public void addAppStoreProduct(String sku) {
        Log.d(TAG,"Java::addAppStoreProduct - "+sku);
        iapProducts.add(sku);
    }

    @Override
    public void requestAppStoreInfo() {
        requestAppStoreInfo(false);
    }

    @Override
    public void requestAppStoreInfo(boolean reload) {
        // The checks run in order: no SKUs logs an error, a store that is not yet ready defers the
        // request, and existing inventory skips it unless reload is true.
        if ((iapProducts == null) || (iapProducts.size() == 0)) {
            Log.e(TAG,"Java::requestAppStoreInfo - no products configured!");
            return;
        }
        if (!iapAvailable) {
            Log.e(TAG,"Java::requestAppStoreInfo - waiting until setup completes");
            iapInitInfoRequester = true;
            return;
        }
        if ((!reload) && ((amazonInventory != null) && (amazonInventory.size() > 0))) {
            Log.e(TAG,"Java::requestAppStoreInfo - inventory already received");
            return;
        }

        Log.d(TAG,"Java::requestAppStoreInfo - Validating skus with amazon: " + iapProducts.toString());
        amazonStoreBusy = true;
        // Copying into a HashSet means a SKU added twice through addAppStoreProduct is requested
        // only once.
        PurchasingService.getProductData(new HashSet<String>(iapProducts));
        Log.d(TAG,"Java::requestAppStoreInfo " + iapProducts.size() + " products");
    }

    @Override
    public boolean haveAppStoreInfo(String sku) {
        boolean have = ((amazonInventory != null) && (amazonInventory.get(sku) != null));
        Log.d(TAG, "Java::haveAppStoreInfo: " + sku + " = " + have);
        return have;
    }

    @Override
    public String getAppStoreInfoDescription(String sku) {
        // An unknown SKU, or a call made before product data arrives, yields an empty string
        // rather than null; the price getter below does the same.
        String val = "";
        if ((amazonInventory != null)) {
            Product product_info = amazonInventory.get(sku);
            if (product_info != null) {
                val = product_info.getDescription();
            }
        }
        Log.d(TAG, "Java::getAppStoreInfoDescription: " + sku + " = " + val);
        return val;
    }

    @Override
    public String getAppStoreInfoPrice(String sku) {
        String val = "";
        if ((amazonInventory != null)) {
            Product product_info = amazonInventory.get(sku);
            if (product_info != null) {
                val = "" + product_info.getPrice();
            }
        }
        Log.d(TAG, "Java::getAppStoreInfoPrice: " + sku + " = " + val);
        return val;
    }

    @Override
    public boolean haveAppStorePurchased(String sku) {

        // Ownership is cached per SKU in the default shared preferences; for example, SKU "pro"
        // uses the key "appstore.pro". Only true is ever written, so a cached purchase stays true
        // even if later responses leave it out.
        String key = "appstore."+sku;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (prefs == null) {
            // Preference storage unavailable; default to not purchased.
            return false;
        }

        if (prefs.getBoolean(key, false)) {
            Log.d(TAG, "Java::haveAppStorePurchased: " + sku + " = true (cached)");
            // We have already determined this sku is owned by user. No need to check inventory again.
            return true;
        }

        boolean purchased = false;
        if ((amazonInventory != null) || (amazonPurchases != null)) {
            // Once we have the inventory we can check sku values for accuracy.
            purchased = hasPurchase(sku);
            if (purchased) {
                Log.d(TAG, "Java::haveAppStorePurchased: " + sku + " = true (inventory available and caching value)");
                // cache result
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, true);
                // commit writes synchronously, so the cached flag is stored before this method
                // returns.
                editor.commit();
            } else {
                Log.d(TAG, "Java::haveAppStorePurchased: " + sku + " = false (not found in inventory)");
            }
        } else {
            Log.d(TAG, "Java::haveAppStorePurchased: " + sku + " = false (inventory unavailable)");
        }

        return purchased;
    }

    @Override
    public void resetAppStorePurchase(String sku) {
        //NOT SUPPORTED
    }

    @Override
    public boolean purchaseAppStoreProduct(Activity context, String sku) {
        Log.d(TAG, "Java::purchaseAppStoreProduct - Initiated amazon purchase request with sku: " + sku);
        amazonStoreBusy = true;
        // Returning true only means the request was sent. The outcome arrives later in
        // onPurchaseResponse, which clears the busy flag and sends PURCHASES_UPDATED.
        PurchasingService.purchase(sku);
        return true;
    }

    @Override
    public void restoreAppStorePurchases() {
        Log.d(TAG,"Java::restoreAppStorePurchases");
        amazonStoreBusy = true;
        // Passing true asks for the full purchase history rather than only changes since the last
        // call, so every entitled receipt is added again.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onAppStorePurchasesUpdated() {
        Log.d(TAG,"java::onAppStorePurchasesUpdated");
        Intent intent = new Intent(PURCHASES_UPDATED);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public boolean hasPurchase(String sku) {
        if (amazonPurchases != null) {
            return amazonPurchases.contains(sku);
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Amazon delivers its results through the listener callbacks, so this method never claims
        // an activity result.
        return false;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // Cleared first, then set again on success because a new purchase-updates request goes out
        // straight away.
        amazonStoreBusy = false;
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        if (status == UserDataResponse.RequestStatus.SUCCESSFUL) {
            iapAvailable = true;
            currentUserID = response.getUserData().getUserId();
            Log.d(TAG,"Java::onGetUserIdResponse - Got user id: " + currentUserID);

            // Get pending purchases. If any are present, call onPurchaseUpdatesResponse
            amazonStoreBusy = true;
            PurchasingService.getPurchaseUpdates(true);

            // For example, a requestAppStoreInfo call made right after initIAP finds iapAvailable
            // false and sets this flag. This branch then reissues it, and this time it passes the
            // availability check.
            if (iapInitInfoRequester) {
                Log.d(TAG,"Java::initIAP - Requesting product info from a previous call made prior to setup");
                iapInitInfoRequester = false;
                requestAppStoreInfo();
            }
        } else {
            Log.d(TAG,"Java::onGetUserIdResponse - Failed to get user id.");
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        amazonStoreBusy = false;
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch(status) {
            case SUCCESSFUL:
                Log.d(TAG, "java::onItemDataResponse - SUCCESSFUL");
                // The inventory map is replaced whole on each success. FAILED and NOT_SUPPORTED
                // responses keep the previous inventory.
                amazonInventory = response.getProductData();
                for (final String key : amazonInventory.keySet()) {
                    final Product product = amazonInventory.get(key);
                    Log.v(TAG, String.format("Java::onItemDataResponse - Item: %s\n Type: %s\n SKU: %s\nPrice: %s\n Description: %s\n",
                    product.getTitle(),
                    product.getProductType(),
                    product.getSku(),
                    product.getPrice().toString(),
                    product.getDescription()));
                }
                break;
            case FAILED:
                Log.d(TAG, "java::onItemDataResponse - FAILED");

                for (final String sku : response.getUnavailableSkus()) {
                    Log.v(TAG, "Java::onItemDataResponse - Unavailable SKU:" + sku);
                }
                break;
            case NOT_SUPPORTED:
                Log.d(TAG, "java::onItemDataResponse - NOT_SUPPORTED");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        amazonStoreBusy = false;
        Log.d(TAG, "Java::onPurchaseResponse - " + response);
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            final Receipt receipt = response.getReceipt();
            final String sku = receipt.getSku();
            final String receiptID = receipt.getReceiptId();

            amazonPurchases.add(sku);
            Log.d(TAG, "Java:onPurchaseResponse - purchase completed for sku: " + sku);
            // Only the SUCCESSFUL branch reports fulfillment to Amazon; the ALREADY_PURCHASED
            // branch just records the SKU.
            PurchasingService.notifyFulfillment(receiptID, FulfillmentResult.FULFILLED);

        } else if (status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            final Receipt receipt = response.getReceipt();
            final String sku = receipt.getSku();
            final String receiptID = receipt.getReceiptId();
            amazonPurchases.add(sku);
            Log.d(TAG, "Java:onPurchaseResponse - already entitled for sku: " + sku);

        } else {
            Log.d(TAG, "Java:onPurchaseResponse - purchase failed or invalid sku.");
        }
        // The broadcast goes out for every status, failures included, so receivers should query
        // haveAppStorePurchased again rather than assume a new purchase.
        onAppStorePurchasesUpdated();
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        amazonStoreBusy = false;
        switch(response.getRequestStatus())
        {
            case SUCCESSFUL: {
                Log.d(TAG, "Java::onPurchaseResponse - SUCCESSFUL");
                for (final Receipt receipt : response.getReceipts()) {
                    // Only ENTITLED receipts are recorded; receipts of any other product type are
                    // skipped.
                    switch(receipt.getProductType())
                    {
                        case ENTITLED: {
                            Log.d(TAG, "Java::onPurchaseUpdateResponse - purchase restored for sku: " + receipt.getSku());
                            amazonPurchases.add(receipt.getSku());
                            break;
                        }
                    }
                }
                break;
            }
            case FAILED:
                Log.d(TAG, "Java::onPurchaseResponse - FAILED");
                break;
            case NOT_SUPPORTED:
                Log.d(TAG, "Java::onPurchaseResponse - NOT SUPPORTED");
                break;
        }
        // This broadcast is also sent for every status, so a FAILED restore still notifies
        // receivers.
        onAppStorePurchasesUpdated();
    }
}
