// Stand-in for the Facebook SDK: only the members this project calls.
package com.facebook;

public class FacebookRequestError {
    private final String message;

    FacebookRequestError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String e() {
        return message;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + message;
    }
}
