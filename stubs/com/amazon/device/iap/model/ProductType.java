// Stand-in for Amazon In-App Purchasing's com.amazon.device.iap.model.ProductType.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
