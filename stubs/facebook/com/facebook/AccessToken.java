// Stand-in for the Facebook SDK: only the members this project calls.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final long expires;

    AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Whether the token has expired. */
    public boolean n() {
        return System.currentTimeMillis() >= expires;
    }

    /** The token string. */
    public String d() {
        return token;
    }

    /** The user id. */
    public String m() {
        return userId;
    }
}
