/*
 * Stand-in for android.net.http.AndroidHttpClient (Android platform class, gone from later SDKs): only the
 * members the app calls, handing the requests on to Apache HttpClient 4.5.
 * DefaultHttpClient is used (not HttpClientBuilder) because it neither unzips bodies, so Content-Length stays
 * true, nor needs the TLS classes that the Robolectric android-all jar overrides.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    private final DefaultHttpClient client = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        }
    }

    /** A new client; a null user agent leaves the library's default. */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** The client's parameters (timeouts and the like), live: a change applies to later requests. */
    public HttpParams getParams() {
        return client.getParams();
    }

    /** Releases the client's connections; it takes no more requests. */
    public void close() {
        client.getConnectionManager().shutdown();
    }
}
