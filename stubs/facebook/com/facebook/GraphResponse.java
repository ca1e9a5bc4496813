// Stand-in for the Facebook SDK: only the members this project calls.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(JSONObject object, FacebookRequestError error) {
        this.object = object;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /** The raw JSON text. */
    public String c() {
        return object.toString();
    }
}
