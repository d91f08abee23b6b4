/*
 * Stand-in for the Facebook SDK 3.x request (com.facebook.Request): a plain stand-in, called members only.
 * It reaches no network: running a request reports it done, without error, on the main thread, with a graph
 * object that holds the new photo's "id".
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

public class Request {
    private static int posted;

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
                        String id = String.valueOf(++posted);
                        request.callback.onCompleted(new Response(null, new Values(Collections.<String, Object>singletonMap("id", id)).as(GraphObject.class)));
                    }
                }
            });
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    /** A graph object over named values: getX() reads the value "x", cast views the same values as another interface. */
    private static final class Values implements InvocationHandler {
        private final Map<String, Object> values;

        Values(Map<String, Object> values) {
            this.values = values;
        }

        <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("cast"))
                return as((Class<?>) args[0]);
            if (method.getDeclaringClass() == Object.class)
                return method.invoke(values, args);
            if (name.startsWith("get") && name.length() > 3)
                return values.get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
            throw new UnsupportedOperationException(name);
        }
    }
}
