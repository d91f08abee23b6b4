/*
 * Stand-in for the Facebook SDK 3.x request error (com.facebook.FacebookRequestError): a plain stand-in,
 * called members only.
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
