package org.bradero.lib;

import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendsRequestCallback implements GraphRequest.Callback {
    @Override
    public void onCompleted(GraphResponse response) {
        if (response.getError() == null) {
            JSONObject obj = response.getJSONObject();
            try {
                JSONArray data = obj.getJSONArray("data");

                String result = "";

                // One malformed entry aborts the whole list, and native code then gets neither a
                // success nor an error call.
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject jsonObj = data.getJSONObject(i);

                    result += jsonObj.getString("id") + "\\" + jsonObj.getString("name") + "\\" + jsonObj.getJSONObject("picture").getJSONObject("data").getString("url") + "\\";
                }

                FacebookConnector.nativeOnGetFriendsSuccess(result);

            } catch (JSONException e) {
                Log.d("fetchPendingRequests", "exception " + e.toString());
            }
        } else {
            FacebookConnector.nativeOnGetFriendsError(response.getError().getErrorMessage());
        }
    }
}
