// Stand-in for the Facebook SDK's GraphResponse (com.facebook), a sign-in service that can't be had
// here: the answer of a GraphRequest, null when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    /**
     * No getJSONObject or getError here, unlike the SDK.
     */
    final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }
}
