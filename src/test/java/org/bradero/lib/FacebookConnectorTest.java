/*
 * Tests FacebookConnector's static bridge to the Facebook SDK. Logins are answered by handing a
 * built result back to the activity through the login screen it started, Graph calls are answered
 * from GraphStandIn.GRAPH and checked through the URLs logged under "GraphRequest", and every
 * outcome is read as the ordered list of native calls. Graph callbacks arrive from other threads,
 * so nativeCalls(count) polls until that many entries exist; tests that log in first find the
 * login success entry at index 0.
 */
package org.bradero.lib;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FacebookConnectorTest extends AppTest {
    private Intent startedForResult() {
        // Consumes the recorded start, so a second call needs a second started activity.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void logIn(int resultCode, Intent data) {
        FacebookConnector.facebookLoginStatic();
        // receiveResult reaches GF2Activity.onActivityResult, which is how the result gets to
        // FacebookConnector.
        shadowOf(activity).receiveResult(startedForResult(), resultCode, data);
    }

    /** Answers the login screen as the Facebook app does when the user grants what was asked. */
    private void logIn(Date expires) {
        FacebookConnector.facebookLoginStatic();
        Intent login = startedForResult();
        // The login intent carries the SDK's own Request, so the token can grant exactly the
        // permissions asked for and the result matches the pending request.
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // Token "tok" and user id "u1" are what later assertions read back; expires decides
        // validity, e.g. new Date(0) already lies in the past.
        AccessToken token = new AccessToken("tok", FacebookSdk.getApplicationId(), "u1", request.getPermissions(), null, null, null, expires, null, null);
        Intent result = new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, token));
        shadowOf(activity).receiveResult(login, RESULT_OK, result);
    }

    private static List<String> nativeCalls(int count) throws InterruptedException {
        // Returns null if fewer than count entries arrive within 5 s, which tests use to show that
        // a call never came.
        return poll(() -> nativeCalls().size() >= count ? nativeCalls() : null, 5000);
    }

    private static boolean graphAsked(String part) throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GraphRequest")) {
            // Logged URLs are percent-encoded, so each is decoded before the substring test.
            if (URLDecoder.decode(item.msg, "UTF-8").contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initializeSdkSetsUnsetFlags() {
        // Flags are turned off first so the assertion shows initializeSdkStatic setting them
        // rather than their earlier values.
        FacebookSdk.setAutoInitEnabled(false);
        FacebookSdk.setAdvertiserIDCollectionEnabled(false);
        FacebookConnector.initializeSdkStatic();
        assertTrue(FacebookSdk.getAutoInitEnabled() && FacebookSdk.getAutoLogAppEventsEnabled() && FacebookSdk.getAdvertiserIDCollectionEnabled());
    }

    @Test
    public void loginResultsReachNativeCode() {
        logIn(new Date(Long.MAX_VALUE));
        // A cancelled result without data must count as cancel, while RESULT_OK with an empty
        // intent carries no login result and must count as an error.
        logIn(RESULT_CANCELED, null);
        logIn(RESULT_OK, new Intent());
        assertEquals(Arrays.asList("nativeOnFacebookLoginSuccess[]", "nativeOnFacebookLoginCancel[]", "nativeOnFacebookLoginError[]"), nativeCalls());
    }

    @Test
    public void tokenAndUserIdFollowLoginAndLogout() {
        logIn(new Date(Long.MAX_VALUE));
        assertTrue(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals("tok", FacebookConnector.getFacebookAccessTokenStatic());
        assertEquals("u1", FacebookConnector.getFacebookUserIdStatic());

        FacebookConnector.facebookLogoutStatic();
        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals("", FacebookConnector.getFacebookUserIdStatic());
        assertEquals("", FacebookConnector.getFacebookAccessTokenStatic());
        // logIn consumed the first started login, so a second one must be queued by now, and its
        // request has to ask for at least public_profile and user_friends.
        LoginClient.Request request = startedForResult().getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        assertTrue(request.getPermissions().containsAll(Arrays.asList("public_profile", "user_friends")));
    }

    @Test
    public void expiredTokenIsNotValid() {
        logIn(new Date(0));
        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals("", FacebookConnector.getFacebookUserIdStatic());
    }

    @Test
    public void graphRequestEchoesItsRequestWithResultOrError() throws Exception {
        logIn(new Date(Long.MAX_VALUE));
        // The key is the path without the version prefix the SDK puts in the URL.
        GraphStandIn.GRAPH.put("/me/scores", new JSONObject("{\"data\":[3]}"));
        FacebookConnector.graphRequestStatic("/me/scores", "score", 5, 42);
        // Index 1 follows the login success entry; path, fields, offset 5 and request id 42 are
        // echoed after the JSON.
        assertEquals("nativeGraphRequestResult[{\"data\":[3]}, /me/scores, score, 5, 42]", nativeCalls(2).get(1));
        // limit=25 must appear in the URL although the call passed only offset 5.
        assertTrue(graphAsked("/me/scores?") && graphAsked("limit=25"));
        FacebookConnector.graphRequestStatic("/nowhere", "id", 0, 43);
        // The error arrives as the SDK's error description inside a JSON string under "error",
        // with offset 0 and id 43 echoed after it.
        assertEquals("nativeGraphRequestError[{\"error\": \"{HttpStatus: 404, errorCode: -1, subErrorCode: -1, errorType: null,"
                + " errorMessage: nothing at \\/nowhere}\"}, /nowhere, id, 0, 43]", nativeCalls(3).get(2));
    }

    @Test
    public void userNameAndPictureReachNativeCode() throws Exception {
        logIn(new Date(Long.MAX_VALUE));
        GraphStandIn.GRAPH.put("/me", new JSONObject("{id:u1, name:'Ann Lee', first_name:Ann, picture:{data:{url:'http://p/1'}}}"));
        FacebookConnector.requestUserNameAndPictureStatic(100, 50);
        // The user id comes before name and picture; the picture URL is taken from
        // picture.data.url, and the first name comes last.
        assertEquals(Arrays.asList("nativeOnFacebookLoginSuccess[]", "nativeSetUserId[u1]", "nativeSetUserNameAndPicture[Ann Lee, http://p/1, Ann]"), nativeCalls(3));
        // Width and height go into the picture entry of the fields list, in that order.
        assertTrue(graphAsked("fields=id,name,first_name,picture.width(100).height(50)&"));
    }

    @Test
    public void userEmailReachesNativeCodeOnlyWhenPresent() throws Exception {
        logIn(new Date(Long.MAX_VALUE));
        GraphStandIn.GRAPH.put("/me", new JSONObject("{email:'a@b.c'}"));
        FacebookConnector.requestUserEmailStatic();
        assertEquals("nativeSetUserEmail[a@b.c]", nativeCalls(2).get(1));
        GraphStandIn.GRAPH.put("/me", new JSONObject("{id:u1}"));
        FacebookConnector.requestUserEmailStatic();
        // A response without email must add no entry, so nativeCalls(3) times out and returns
        // null.
        assertNull(nativeCalls(3));
    }

    @Test
    public void friendsListReachesNativeCode() throws Exception {
        logIn(new Date(Long.MAX_VALUE));
        GraphStandIn.GRAPH.put("/me/friends", new JSONObject("{data:[{id:1, name:Ann, picture:{data:{url:'http://p/1'}}}, {id:2, name:Bo, picture:{data:{url:'http://p/2'}}}]}"));
        FacebookConnector.requestFriendsStatic();
        // Each friend gives id, name and picture URL, every field followed by a single backslash
        // (written as two in the literal).
        assertEquals("nativeOnGetFriendsSuccess[1\\Ann\\http://p/1\\2\\Bo\\http://p/2\\]", nativeCalls(2).get(1));
        GraphStandIn.GRAPH.clear();
        FacebookConnector.requestFriendsStatic();
        // With GRAPH empty, the message from the Graph error body reaches native code unchanged.
        assertEquals("nativeOnGetFriendsError[nothing at /me/friends]", nativeCalls(3).get(2));
    }

    @Test
    public void requestFriendsOpensTheGameRequestDialog() {
        // The game request dialog checks for this permission before it opens.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FacebookConnector.facebookRequestFriends("Help!", "Send me lives");
        Bundle params = startedForResult().getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Help!", params.getString("title"));
        assertEquals("Send me lives", params.getString("message"));
        // The connector adds this filter itself; the call passed only title and message.
        assertEquals("app_users", params.getString("filters"));
    }

    @Test
    public void facebookAppCountsOnlyWhenInstalledAndEnabled() {
        // Robolectric starts with no such package, so the app counts as missing.
        assertFalse(FacebookConnector.hasFacebookAppInstalled());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(katana);
        assertTrue(FacebookConnector.hasFacebookAppInstalled());
        // installPackage filled in applicationInfo on the first install; installing again with it
        // disabled replaces the entry, and the app no longer counts.
        katana.applicationInfo.enabled = false;
        packages.installPackage(katana);
        assertFalse(FacebookConnector.hasFacebookAppInstalled());
    }
}
