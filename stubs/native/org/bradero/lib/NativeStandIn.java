// Stand-in for the game's native code (not in this repository): Robolectric shadows that log each
// native call with its arguments under the tag "native", where runs show and tests read them.
package org.bradero.lib;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Robolectric shadows replace the native callbacks of DwNotificationManager and FacebookConnector
 * with bodies that do nothing but write the method name, followed by its arguments as formatted by
 * Arrays.toString, as one debug log line under the tag native, so a call such as
 * nativeSetUserId("42") logs nativeSetUserId[42].
 */
public class NativeStandIn {
    static void log(String method, Object... args) {
        Log.d("native", method + Arrays.toString(args));
    }

    @Implements(DwNotificationManager.class)
    public static class Notifications {
        @Implementation
        protected static void nativeOnOpenNotification(String source, String notifId) {
            log("nativeOnOpenNotification", source, notifId);
        }
    }

    @Implements(FacebookConnector.class)
    public static class Facebook {
        @Implementation
        protected static void nativeGraphRequestError(String error, String graphPath, String fields, int offset, int requestId) {
            log("nativeGraphRequestError", error, graphPath, fields, offset, requestId);
        }

        @Implementation
        protected static void nativeGraphRequestResult(String data, String graphPath, String fields, int offset, int requestId) {
            log("nativeGraphRequestResult", data, graphPath, fields, offset, requestId);
        }

        @Implementation
        protected static void nativeOnFacebookLoginCancel() {
            log("nativeOnFacebookLoginCancel");
        }

        @Implementation
        protected static void nativeOnFacebookLoginError() {
            log("nativeOnFacebookLoginError");
        }

        @Implementation
        protected static void nativeOnFacebookLoginSuccess() {
            log("nativeOnFacebookLoginSuccess");
        }

        @Implementation
        protected static void nativeSetUserId(String id) {
            log("nativeSetUserId", id);
        }

        @Implementation
        protected static void nativeSetUserNameAndPicture(String name, String picture, String firstName) {
            log("nativeSetUserNameAndPicture", name, picture, firstName);
        }

        @Implementation
        protected static void nativeSetUserEmail(String email) {
            log("nativeSetUserEmail", email);
        }

        @Implementation
        protected static void nativeOnGetFriendsError(String error) {
            log("nativeOnGetFriendsError", error);
        }

        @Implementation
        protected static void nativeOnGetFriendsSuccess(String friends) {
            log("nativeOnGetFriendsSuccess", friends);
        }
    }
}
