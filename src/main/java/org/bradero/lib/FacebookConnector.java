/*
 * Connects the Facebook SDK to native game code: login with read permissions, Graph API queries,
 * and the game request dialog. All results reach the native side asynchronously through the native
 * callbacks declared at the end. A lazily created singleton owns the CallbackManager and
 * GameRequestDialog and registers login callbacks when it is first constructed. Activity results
 * must be routed through onActivityResult for login outcomes to reach those callbacks. Most entry
 * points are static and read the SDK's current access token, so they depend on login having
 * succeeded first.
 */
package org.bradero.lib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnector {
    /**
     * The first constructed object claims this slot; only that construction creates the callback
     * manager and dialog.
     */
    private static FacebookConnector instance = null;
    /**
     * Bound to the activity that existed when the singleton was first constructed.
     */
    protected GameRequestDialog shareDialog;
    protected CallbackManager callbackManager;

    private static GF2Activity getActivity() {
        return GF2Activity.activityRef.get();
    }

    /**
     * registerLoginCallbacks runs only for the first instance, and it needs getActivity() to
     * return a live activity at that point.
     */
    FacebookConnector() {
        if (instance == null) {
            instance = this;
            registerLoginCallbacks();
        }
    }

    public static FacebookConnector Instance() {
        if (instance == null) {
            instance = new FacebookConnector();
        }
        return instance;
    }

    /**
     * Turns on auto-init, automatic app event logging and advertiser ID collection, and calls
     * fullyInitialize only if at least one flag was off. A second call therefore does nothing.
     */
    public void configureFacebookSdk() {
        boolean changed = false;
        if (!FacebookSdk.getAutoInitEnabled()) {
            FacebookSdk.setAutoInitEnabled(true);
            changed = true;
        }
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            changed = true;
        }
        if (!FacebookSdk.getAdvertiserIDCollectionEnabled()) {
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            changed = true;
        }
        if (changed) {
            FacebookSdk.fullyInitialize();
        }
    }

    public static void initializeSdkStatic() {
        Instance().configureFacebookSdk();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when the SDK consumed the result. callbackManager is set only in
        // registerLoginCallbacks, so this needs the singleton to have been constructed first.
        return this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches one page from an arbitrary Graph path, where offset selects the page and the limit
     * below fixes its size. For example, offset 50 asks for items 50 to 74.
     */
    public static void graphRequestStatic(final String graphPath, final String fields, final int offset, final int requestId) {
        Bundle params = new Bundle();
        params.putString("fields", fields);
        params.putInt("offset", offset);
        params.putInt("limit", 25); // the Graph API's default page size

        GraphRequest req = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            // On success the raw response text is passed through unparsed, and the
                            // native side does any JSON parsing.
                            nativeGraphRequestResult(response.getRawResponse(), graphPath, fields, offset, requestId);
                        } else {
                            // JSONObject.quote escapes quotes and backslashes in the error text,
                            // so native code always receives valid JSON of the form {"error":
                            // "..."}.
                            nativeGraphRequestError("{\"error\": " + JSONObject.quote(response.getError().toString()) + "}", graphPath, fields, offset, requestId);
                        }
                    }
                }

        );

        req.setParameters(params);
        req.executeAsync();
    }

    /**
     * The requested picture size is built into the fields string, so w=100 and h=100 give
     * "id,name,first_name,picture.width(100).height(100)".
     */
    public static void requestUserNameAndPicture(final int w, final int h) {
        Bundle params = new Bundle();
        params.putString("fields", "id,name,first_name,picture.width(" + w + ").height(" + h + ")");
        GraphRequest req = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A Graph error sends nothing to native code; this callback reports only
                        // success.
                        if (response.getError() == null) {
                            JSONObject obj = response.getJSONObject();
                            try {
                                // All fields are read before either native call, so a missing
                                // field throws here and neither nativeSetUserId nor
                                // nativeSetUserNameAndPicture runs.
                                String userName = obj.getString("name");
                                String firstName = obj.getString("first_name");
                                String userId = obj.getString("id");
                                JSONObject data = obj.getJSONObject("picture").getJSONObject("data");
                                String userPicture = data.getString("url");

                                // The user id is delivered before the name and picture.
                                nativeSetUserId(userId);
                                nativeSetUserNameAndPicture(userName, userPicture, firstName);
                            } catch (JSONException e) {
                                Log.d("getUserNameAndPicture", "exception " + e.toString());
                            }
                        }
                    }
                }

        );

        req.setParameters(params);
        req.executeAsync();
    }

    public static void requestUserEmail() {
        Bundle params = new Bundle();
        params.putString("fields", "email");
        GraphRequest req = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // On a Graph error, or when the response has no email field, nothing
                        // reaches native code; the JSON case is only logged.
                        if (response.getError() == null) {
                            JSONObject obj = response.getJSONObject();
                            try {
                                String email = obj.getString("email");
                                nativeSetUserEmail(email);
                            } catch (JSONException e) {
                                Log.d("requestUserEmail", "exception " + e.toString());
                            }
                        }
                    }
                }
        );
        req.setParameters(params);
        req.executeAsync();
    }

    /**
     * Each friend reaches native code as id, name and picture url, each followed by a backslash.
     */
    public static void requestFriendsStatic() {
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture");
        GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/friends", new FriendsRequestCallback());
        req.setParameters(params);
        req.executeAsync();
    }

    static class FriendsRequestCallback implements GraphRequest.Callback {
        @Override
        public void onCompleted(GraphResponse response) {
            if (response.getError() == null) {
                JSONObject obj = response.getJSONObject();
                try {
                    JSONArray data = obj.getJSONArray("data");

                    String result = "";

                    for (int i = 0; i < data.length(); ++i) {
                        JSONObject jsonObj = data.getJSONObject(i);

                        // The Java literal "\\" is a single backslash character, and each field is
                        // followed by one, including the last.
                        result += jsonObj.getString("id") + "\\" + jsonObj.getString("name") + "\\" + jsonObj.getJSONObject("picture").getJSONObject("data").getString("url") + "\\";
                    }

                    FacebookConnector.nativeOnGetFriendsSuccess(result);

                } catch (JSONException e) {
                    // A malformed response is only logged, so native code gets neither the success
                    // nor the error callback in this case.
                    Log.d("fetchPendingRequests", "exception " + e.toString());
                }
            } else {
                // Only Graph-level errors reach nativeOnGetFriendsError.
                FacebookConnector.nativeOnGetFriendsError(response.getError().getErrorMessage());
            }
        }
    }

    public static boolean hasFacebookAppInstalled() {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // gives false. When the package is present, its enabled flag decides the result, so an
            // installed but disabled app also counts as false.
            getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Initializes the SDK with an application id if that has not happened yet, then maps the three
     * login outcomes onto the three native login callbacks.
     */
    protected void registerLoginCallbacks() {
        this.callbackManager = CallbackManager.Factory.create();
        this.shareDialog = new GameRequestDialog(getActivity());
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            FacebookSdk.sdkInitialize(getActivity());
        }
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                nativeOnFacebookLoginSuccess();
            }

            @Override
            public void onCancel() {
                Log.d("DW", "Facebook login cancel!");
                nativeOnFacebookLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("DW", "Facebook login error!");
                nativeOnFacebookLoginError();

            }
        });
    }

    public static void facebookLoginStatic() {
        // The login result arrives later, via onActivityResult, then callbackManager, then the
        // callbacks registered in registerLoginCallbacks.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "user_friends"));
    }

    public static void facebookLogoutStatic() {
        LoginManager.getInstance().logOut();
    }

    /**
     * True only when a current token exists and it has not expired.
     */
    public static boolean hasValidFacebookAccessTokenStatic() {
        if (AccessToken.getCurrentAccessToken() != null) {
            if (!AccessToken.getCurrentAccessToken().isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a valid token this starts a login and returns "" immediately. The caller has to wait
     * for the login success callback and then ask again.
     */
    public static String getFacebookAccessTokenStatic() {
        if (hasValidFacebookAccessTokenStatic()) {
            return AccessToken.getCurrentAccessToken().getToken();
        } else {
            facebookLoginStatic();
            return "";
        }
    }

    /**
     * Unlike the token getter, this never starts a login and simply returns "" when there is no
     * valid token.
     */
    public static String getFacebookUserIdStatic() {
        if (hasValidFacebookAccessTokenStatic()) {
            return AccessToken.getCurrentAccessToken().getUserId();
        } else {
            return "";
        }
    }

    public static void requestUserNameAndPictureStatic(int w, int h) {
        requestUserNameAndPicture(w, h);
    }

    public static void requestUserEmailStatic() {
        requestUserEmail();
    }

    /**
     * The filter limits the request dialog to friends who already use the app. It goes through
     * Instance(), so it creates the singleton if needed.
     */
    public static void facebookRequestFriends(String title, String message) {

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setFilters(GameRequestContent.Filters.APP_USERS)
                .build();

        FacebookConnector.Instance().shareDialog.show(content);
    }

    // JNI FUNCTIONS

    public static native void nativeGraphRequestError(String error, String graphPath, String fields, int offset, int requestId);

    public static native void nativeGraphRequestResult(String data, String graphPath, String fields, int offset, int requestId);

    public static native void nativeOnFacebookLoginCancel();

    public static native void nativeOnFacebookLoginError();

    public static native void nativeOnFacebookLoginSuccess();

    public static native void nativeSetUserId(String id);

    public static native void nativeSetUserNameAndPicture(String name, String picture, String firstName);

    public static native void nativeSetUserEmail(String email);

    public static native void nativeOnGetFriendsError(String error);

    public static native void nativeOnGetFriendsSuccess(String friends);
}
