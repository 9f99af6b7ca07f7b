package com.zenvira.library.helpers;

import android.app.Activity;
import android.content.Intent;

/**
 * In-app purchases of one app store: products by sku, their info, purchase and restore.
 * AmazonPurchaseHelper implements it over Amazon IAP.
 */
public interface PurchaseHelper {
    void initIAP(String key);

    boolean isAppStoreAvailable();

    boolean isAppStoreBusy();

    void addAppStoreProduct(String sku);

    void requestAppStoreInfo();

    void requestAppStoreInfo(boolean reload);

    boolean haveAppStoreInfo(String sku);

    String getAppStoreInfoDescription(String sku);

    String getAppStoreInfoPrice(String sku);

    boolean haveAppStorePurchased(String sku);

    void resetAppStorePurchase(String sku);

    boolean purchaseAppStoreProduct(Activity context, String sku);

    void restoreAppStorePurchases();

    void onAppStorePurchasesUpdated();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
