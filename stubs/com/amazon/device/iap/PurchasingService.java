// Stand-in for Amazon In-App Purchasing's com.amazon.device.iap.PurchasingService. There is no
// app store here: the user data request succeeds with a local user, and every other request is
// answered as "not purchased": no receipts, no product data (all skus unavailable), and a
// purchase that fails. Responses reach the registered listener on the main thread.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Set;

public class PurchasingService {
    private static PurchasingListener sListener;

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    public static void getUserData() {
        final UserDataResponse response = new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, new UserData("local-user"));
        post(new Runnable() {
            @Override
            public void run() {
                sListener.onUserDataResponse(response);
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>());
        post(new Runnable() {
            @Override
            public void run() {
                sListener.onPurchaseUpdatesResponse(response);
            }
        });
    }

    public static void getProductData(Set<String> skus) {
        final ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.FAILED, null, skus);
        post(new Runnable() {
            @Override
            public void run() {
                sListener.onProductDataResponse(response);
            }
        });
    }

    public static void purchase(String sku) {
        final PurchaseResponse response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
        post(new Runnable() {
            @Override
            public void run() {
                sListener.onPurchaseResponse(response);
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void post(Runnable response) {
        if (sListener != null) {
            new Handler(Looper.getMainLooper()).post(response);
        }
    }
}
