/*
 * Stand-in for the Facebook SDK 3.x request response (com.facebook.Response): a plain stand-in, called
 * members only.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final FacebookRequestError error;
    private final GraphObject graphObject;

    public Response(FacebookRequestError error, GraphObject graphObject) {
        this.error = error;
        this.graphObject = graphObject;
    }

    /** What the request made (for a photo upload, its "id"), or null when it failed. */
    public final GraphObject getGraphObject() {
        return graphObject;
    }

    /** The error, or null when the request succeeded. */
    public final FacebookRequestError getError() {
        return error;
    }
}
