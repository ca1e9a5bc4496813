// Stand-in for the Facebook SDK: only the members this project calls.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    /** The stand-in Graph: the JSON object that a run has put in for each path. */
    public static final Map<String, JSONObject> GRAPH = new HashMap<>();
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request later on the main thread. */
    public void j() {
        Log.d("GraphRequest", graphPath + " fields=" + parameters.getString("fields") + " limit=" + parameters.get("limit"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken.n()) {
            return new GraphResponse(null, new FacebookRequestError("no valid access token"));
        }
        JSONObject object = GRAPH.get(graphPath);
        if (object == null) {
            return new GraphResponse(null, new FacebookRequestError("nothing at " + graphPath));
        }
        return new GraphResponse(object, null);
    }
}
