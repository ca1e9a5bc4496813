// Stand-in for the Facebook SDK: only the members this project calls.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static boolean o, p, r;
    private static boolean initialized;

    public static boolean o() {
        return o;
    }

    public static boolean p() {
        return p;
    }

    public static boolean r() {
        return r;
    }

    public static void a(boolean value) {
        o = value;
    }

    public static void b(boolean value) {
        p = value;
    }

    public static void c(boolean value) {
        r = value;
    }

    /** Completes initialisation with the flags as they are now. */
    public static void c() {
        initialized = true;
        Log.d("FacebookSdk", "initialised o=" + o + " p=" + p + " r=" + r);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
