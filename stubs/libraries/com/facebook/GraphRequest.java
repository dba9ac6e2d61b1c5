// Stand-in for the Facebook SDK's GraphRequest (com.facebook), a sign-in service that can't be had
// here. It answers the Graph calls the app makes from the access token's account: GET "me" with the
// requested fields that the account has, and DELETE "/me/permissions", which revokes the token's
// permissions so that the token answers nothing more. A request without a valid token fails. The
// callback runs on the main thread, as the SDK's does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.object, response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and runs the request on the main thread too; the SDK returns a
     * GraphRequestAsyncTask and runs it off that thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(execute())));
    }

    private JSONObject execute() {
        if (accessToken == null || accessToken.getPermissions().isEmpty()) {
            return null;
        }
        JSONObject answer = new JSONObject();
        try {
            if (method == HttpMethod.GET && graphPath.equals("me")) {
                String fields = parameters == null ? "id" : parameters.getString("fields", "id");
                for (String field : fields.split(",")) {
                    String value = accessToken.profile.get(field.trim());
                    if (value != null) {
                        answer.put(field.trim(), value);
                    }
                }
            } else if (method == HttpMethod.DELETE && graphPath.equals("/me/permissions")) {
                accessToken.getPermissions().clear();
                answer.put("success", true);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return answer;
    }
}
