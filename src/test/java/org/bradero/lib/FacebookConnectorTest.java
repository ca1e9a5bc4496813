package org.bradero.lib;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

public class FacebookConnectorTest extends AppTest {
    private Intent startedForResult() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void logIn(int resultCode, Intent data) {
        FacebookConnector.facebookLoginStatic();
        shadowOf(activity).receiveResult(startedForResult(), resultCode, data);
    }

    private void logIn(long expires) {
        logIn(RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "u1").putExtra("expires", expires));
    }

    private static List<String> answer(String path, String json) throws Exception {
        GraphRequest.GRAPH.put(path, new JSONObject(json));
        shadowOf(Looper.getMainLooper()).idle();
        return nativeCalls();
    }

    @Test
    public void initializeSdkSetsUnsetFlagsAndCompletesOnlyOnChange() {
        FacebookSdk.a(false);
        FacebookSdk.b(true);
        FacebookSdk.c(false);
        FacebookConnector.initializeSdkStatic();
        FacebookConnector.initializeSdkStatic();
        assertTrue(FacebookSdk.o() && FacebookSdk.p() && FacebookSdk.r());
        assertEquals(1, ShadowLog.getLogsForTag("FacebookSdk").size());
    }

    @Test
    public void loginResultsReachNativeCode() {
        FacebookConnector.facebookLoginStatic();
        assertEquals(Arrays.asList("public_profile", "user_friends"), startedForResult().getStringArrayListExtra("permissions"));
        logIn(Long.MAX_VALUE);
        logIn(RESULT_CANCELED, null);
        logIn(RESULT_OK, new Intent());
        assertEquals(Arrays.asList("nativeOnFacebookLoginSuccess[]", "nativeOnFacebookLoginCancel[]", "nativeOnFacebookLoginError[]"), nativeCalls());
    }

    @Test
    public void tokenAndUserIdFollowLoginAndLogout() {
        logIn(Long.MAX_VALUE);
        assertTrue(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals("tok", FacebookConnector.getFacebookAccessTokenStatic());
        assertEquals("u1", FacebookConnector.getFacebookUserIdStatic());

        FacebookConnector.facebookLogoutStatic();
        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals("", FacebookConnector.getFacebookUserIdStatic());
        assertEquals("", FacebookConnector.getFacebookAccessTokenStatic());
        assertEquals(Arrays.asList("public_profile", "user_friends"), startedForResult().getStringArrayListExtra("permissions"));
    }

    @Test
    public void expiredTokenIsNotValid() {
        logIn(0);
        assertFalse(FacebookConnector.hasValidFacebookAccessTokenStatic());
        assertEquals("", FacebookConnector.getFacebookUserIdStatic());
    }

    @Test
    public void graphRequestEchoesItsRequestWithResultOrError() throws Exception {
        logIn(Long.MAX_VALUE);
        FacebookConnector.graphRequestStatic("/me/scores", "score", 5, 42);
        FacebookConnector.graphRequestStatic("/nowhere", "id", 0, 43);
        assertEquals(Arrays.asList("nativeOnFacebookLoginSuccess[]",
                "nativeGraphRequestResult[{\"data\":[3]}, /me/scores, score, 5, 42]",
                "nativeGraphRequestError[{\"error\": \"FacebookRequestError: nothing at \\/nowhere\"}, /nowhere, id, 0, 43]"),
                answer("/me/scores", "{\"data\":[3]}"));
        assertEquals("/me/scores fields=score limit=25", ShadowLog.getLogsForTag("GraphRequest").get(0).msg);
    }

    @Test
    public void userNameAndPictureReachNativeCode() throws Exception {
        logIn(Long.MAX_VALUE);
        FacebookConnector.requestUserNameAndPictureStatic(100, 50);
        assertEquals(Arrays.asList("nativeOnFacebookLoginSuccess[]", "nativeSetUserId[u1]", "nativeSetUserNameAndPicture[Ann Lee, http://p/1, Ann]"),
                answer("/me", "{id:u1, name:'Ann Lee', first_name:Ann, picture:{data:{url:'http://p/1'}}}"));
        assertEquals("/me fields=id,name,first_name,picture.width(100).height(50) limit=null", ShadowLog.getLogsForTag("GraphRequest").get(0).msg);
    }

    @Test
    public void userEmailReachesNativeCodeOnlyWhenPresent() throws Exception {
        logIn(Long.MAX_VALUE);
        FacebookConnector.requestUserEmailStatic();
        assertEquals("nativeSetUserEmail[a@b.c]", answer("/me", "{email:'a@b.c'}").get(1));
        FacebookConnector.requestUserEmailStatic();
        assertEquals(2, answer("/me", "{id:u1}").size());
    }

    @Test
    public void friendsListReachesNativeCode() throws Exception {
        logIn(Long.MAX_VALUE);
        FacebookConnector.requestFriendsStatic();
        assertEquals("nativeOnGetFriendsSuccess[1\\Ann\\http://p/1\\2\\Bo\\http://p/2\\]",
                answer("/me/friends", "{data:[{id:1, name:Ann, picture:{data:{url:'http://p/1'}}}, {id:2, name:Bo, picture:{data:{url:'http://p/2'}}}]}").get(1));
        FacebookConnector.facebookLogoutStatic();
        FacebookConnector.requestFriendsStatic();
        assertEquals("nativeOnGetFriendsError[no valid access token]", answer("/me/friends", "{data:[]}").get(2));
    }

    @Test
    public void requestFriendsOpensTheGameRequestDialog() {
        FacebookConnector.facebookRequestFriends("Help!", "Send me lives");
        Intent dialog = startedForResult();
        assertEquals("Help!", dialog.getStringExtra("title"));
        assertEquals("Send me lives", dialog.getStringExtra("message"));
        assertEquals("APP_USERS", dialog.getStringExtra("filters"));
    }

    @Test
    public void facebookAppCountsOnlyWhenInstalledAndEnabled() {
        assertFalse(FacebookConnector.hasFacebookAppInstalled());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(katana);
        assertTrue(FacebookConnector.hasFacebookAppInstalled());
        katana.applicationInfo.enabled = false;
        packages.installPackage(katana);
        assertFalse(FacebookConnector.hasFacebookAppInstalled());
    }
}
