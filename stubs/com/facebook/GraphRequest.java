// Stand-in for the Facebook SDK's com.facebook.GraphRequest: a "me" request answers with the token's account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;

    private final GraphJSONObjectCallback mCallback;

    private Bundle mParameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Kept but never read, unlike the SDK, which sends these as query parameters.
     */
    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /** Answers {id, name, email} on the main thread; the id is the email's hash code. */
    public void executeAsync() {
        // No network request, unlike the SDK; the reply is built from the token.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    String email = mAccessToken.getEmail();
                    if (email != null) {
                        me.put("id", String.valueOf(email.hashCode()));
                    }
                    me.put("name", mAccessToken.getName());
                    me.put("email", email);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                mCallback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
