// Stand-in for Amazon In-App Purchasing's com.amazon.device.iap.model.UserData.
package com.amazon.device.iap.model;

public class UserData {
    private final String mUserId;

    public UserData(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
