// Stand-in for the Facebook SDK's com.facebook.GraphResponse.
package com.facebook;

import org.json.JSONObject;

/**
 * Unlike the SDK's getJSONObject(), this stub exposes its JSON only through toString().
 */
public class GraphResponse {

    private final JSONObject mJsonObject;

    GraphResponse(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + mJsonObject + "}";
    }
}
