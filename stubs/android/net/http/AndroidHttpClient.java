/*
 * Stand-in for android.net.http.AndroidHttpClient (Android platform class, gone from later SDKs): only the
 * members the app calls, handing the requests on to Apache HttpClient 4.5.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        // Bodies come back as sent (no transparent unzip, so Content-Length stays true) and
        // redirects are not followed.
        client = HttpClientBuilder.create().setUserAgent(userAgent)
                .disableContentCompression().disableRedirectHandling().build();
    }

    /** A new client; a null user agent leaves the library's default. */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }
}
