/*
 * Stand-in for the Facebook SDK 3.x request response (com.facebook.Response): a plain stand-in, called
 * members only.
 */
package com.facebook;

public class Response {
    private final FacebookRequestError error;

    public Response(FacebookRequestError error) {
        this.error = error;
    }

    /** The error, or null when the request succeeded. */
    public final FacebookRequestError getError() {
        return error;
    }
}
