// Stand-in for the Facebook Graph API server (not reachable from here): a Robolectric shadow that
// answers each Graph connection with the JSON object that a run has put into GRAPH for its path, or
// with a Graph error, and logs the URL asked for under the tag "GraphRequest".
package org.bradero.lib;

import android.util.Log;

import com.facebook.GraphRequestBatch;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "com.facebook.GraphRequest$Companion")
public class GraphStandIn {
    public static final Map<String, JSONObject> GRAPH = new ConcurrentHashMap<>();

    @Implementation
    protected HttpURLConnection toHttpConnection(GraphRequestBatch requests) throws IOException {
        // Only the first request of the batch is answered, and connect and disconnect do nothing,
        // whereas the SDK's own method opens a real connection that serves the whole batch.
        URL url = new URL(requests.get(0).getUrlForSingleRequest());
        Log.d("GraphRequest", url.toString());
        String path = url.getPath().replaceFirst("^/v[0-9.]+/+", "/");
        JSONObject object = GRAPH.get(path);
        String body = object != null ? object.toString() : "{\"error\": {\"message\": " + JSONObject.quote("nothing at " + path) + "}}";
        return new HttpURLConnection(url) {
            @Override
            public int getResponseCode() {
                return object != null ? HTTP_OK : HTTP_NOT_FOUND;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(body.getBytes());
            }

            @Override
            public InputStream getErrorStream() {
                return getInputStream();
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
