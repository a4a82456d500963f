// Stand-in for the Facebook SDK's com.facebook.AccessToken: carries the signed-in account's name and email.
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mName;

    private final String mEmail;

    public AccessToken(String name, String email) {
        mName = name;
        mEmail = email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /**
     * Only stores the token; the SDK also caches it and notifies trackers.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    String getName() {
        return mName;
    }

    String getEmail() {
        return mEmail;
    }
}
