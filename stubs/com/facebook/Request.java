/*
 * Stand-in for the Facebook SDK 3.x request (com.facebook.Request): a plain stand-in, called members only.
 * It reaches no network: running a request reports it done, without error, on the main thread.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Request {
    private final Callback callback;

    private Request(Callback callback) {
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(callback);
    }

    public static void executeBatchAsync(Request... requests) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.callback != null) {
                        request.callback.onCompleted(new Response(null));
                    }
                }
            });
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
