// Stand-in for Amazon In-App Purchasing's com.amazon.device.iap.model.PurchaseUpdatesResponse.
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus mStatus;
    private final List<Receipt> mReceipts;

    public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts) {
        mStatus = status;
        mReceipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public List<Receipt> getReceipts() {
        return mReceipts;
    }
}
