/*
 * Runs WebDAV operations over one pooled Apache HTTP client: PROPFIND listing, MKCOL, COPY, MOVE
 * and DELETE. Each public call encodes its Uri through StorageManager and sends it through
 * execute, which adds Basic credentials and records I/O failures in status. It then checks the
 * status line or parses the multistatus body with MultiStatusHandler. The status field, the cancel
 * flag and the media filter are shared by every call on an instance, so restrictToMedia and cancel
 * shape all later listings.
 */
package com.beltevia.mobilelite.listing;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

@SuppressLint("NewApi")
public final class WebDavClient {
    /**
     * Result code of the latest request or parse. Each call resets it, so read it right after the
     * call it belongs to.
     */
    public int status;
    private final DefaultHttpClient client;
    /**
     * Set by cancel and never cleared, so it limits every later listing.
     */
    private boolean cancelled;
    /**
     * When true, listings keep only audio, video and picture files and leave out directories.
     */
    private boolean mediaOnly;

    public WebDavClient() {
        cancelled = false;
        HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        params.setParameter("http.protocol.content-charset", "UTF-8");
        params.setParameter("http.useragent", "WiDrive-HttpClient/Android");
        // Connect timeout is 15000 ms. Stale checking is off, which skips a check before a pooled
        // connection is reused.
        params.setParameter("http.connection.timeout", Integer.valueOf(15000));
        params.setParameter("http.connection.stalecheck", Boolean.valueOf(false));
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The pooling manager lets one client serve several threads.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        client = new DefaultHttpClient(manager, params);
        status = ResultCode.SUCCESS;
    }

    /**
     * Returns null only after an IOException, with status IO_ERROR. Any HTTP reply, whatever its
     * code, comes back with status SUCCESS for the caller to judge.
     */
    private HttpResponse execute(HttpRequestBase request, WebDavAccount account) {
        HttpResponse response = null;
        status = ResultCode.SUCCESS;
        try {
            // Credentials are sent only when both username and password are non-empty.
            if (account != null && !FileUtils.isEmpty(account.getUsername()) && !FileUtils.isEmpty(account.getPassword())) {
                // Header values must not contain line breaks, so the encoding is not wrapped
                request.setHeader("Authorization", "Basic " + Base64.encodeToString(new String(account.getUsername() + ":" + account.getPassword()).getBytes(), Base64.NO_WRAP));
            }
            response = client.execute(request);
        } catch (IOException ex) {
            ex.printStackTrace();
            status = ResultCode.IO_ERROR;
        }
        return response;
    }

    /**
     * Sends a depth-1 PROPFIND for uri and parses the reply into entries. For a recursive listing
     * of a collection, it renames each child to its path below rootUri and descends into
     * subdirectories. rootUri stays fixed while uri moves down.
     */
    private void listTree(Uri uri, Uri rootUri, List<FileEntry> entries, boolean recursive) {
        int i = 0;
        String encodedUri = StorageManager.getInstance().toEncodedString(uri);
        // A trailing slash marks a collection; only then is the self entry dropped and recursion
        // allowed.
        boolean endsWithSlash = encodedUri.endsWith("/");
        status = ResultCode.SUCCESS;
        PropfindRequest request = new PropfindRequest(encodedUri);
        // Asks for the collection and its direct children only; deeper levels come from recursion.
        request.setHeader("Depth", "1");
        request.setHeader("Accept-Encoding", "gzip");
        HttpResponse response = execute(request, StorageManager.getInstance().getCallback());
        if (response != null) {
            HttpEntity entity = response.getEntity();
            "/".equals(uri.getPath());
            try {
                InputStream content = entity.getContent();
                Header contentEncoding = entity.getContentEncoding();
                if (contentEncoding != null) {
                    HeaderElement[] elements = contentEncoding.getElements();
                    for (int index = 0; index < elements.length; index++) {
                        if (elements[index].getName().equalsIgnoreCase("gzip")) {
                            content = new GZIPInputStream(content);
                            break;
                        }
                    }
                }
                // A local list lets the self entry and the media filter be applied before the
                // caller's list sees anything.
                List parsed = new ArrayList();
                SAXParserFactory.newInstance().newSAXParser().parse(content, new MultiStatusHandler(this, parsed, encodedUri));
                // The collection itself is reported as "." and is dropped from its own listing
                if (endsWithSlash && parsed.size() > 0) {
                    Iterator iterator = parsed.iterator();
                    if (iterator.hasNext()) {
                        FileEntry first = (FileEntry) iterator.next();
                        if (TextUtils.equals(first.name, ".")) {
                            parsed.remove(first);
                        }
                    }
                }
                content.close();
                // In media mode directories are never added, yet the recursion below still walks
                // them through parsed.
                if (mediaOnly) {
                    for (FileEntry entry : (List<FileEntry>) parsed) {
                        if (!entry.isDirectory) {
                            FileType type = StorageManager.getFileType(entry.name);
                            if (type != FileType.Audio && type != FileType.Video && type != FileType.Picture)
                                continue;
                            entries.add(entry);
                        }
                    }
                } else {
                    entries.addAll(parsed);
                }
                // The caller's list holds these same objects, so the renaming shows up there.
                // cancelled is checked once per level; after a cancel, the remaining sibling
                // directories are still listed but not descended.
                if (endsWithSlash && recursive && !cancelled) {
                    for (; i < parsed.size(); i++) {
                        FileEntry entry = (FileEntry) parsed.get(i);
                        String name = entry.name;
                        // Example: root path /dav/ and uri path /dav/music/ give relative music/,
                        // so child a.mp3 becomes music/a.mp3.
                        String relative = uri.getPath().substring(rootUri.getPath().length());
                        if (relative.startsWith("/")) {
                            relative = relative.substring(1);
                        }
                        entry.name = relative.endsWith("/") ? relative + name : relative + "/" + name;
                        if (entry.isDirectory) {
                            // The renamed entry carries its path below the root, which is why it
                            // is appended to rootUri rather than to uri.
                            listTree(StorageManager.appendEntry(rootUri, entry), rootUri, entries, true);
                        }
                    }
                }
                parsed.clear();
            } catch (Exception ex) {
                status = ResultCode.PARSE_ERROR;
                consume(response);
            }
        }
    }

    public final void cancel() {
        // Only stops further descent in listings; a request already in progress goes on.
        cancelled = true;
    }

    /**
     * Uses uri as its own root, so deeper names come out relative to uri.
     */
    public final void list(Uri uri, List<FileEntry> entries, boolean recursive) {
        listTree(uri, uri, entries, recursive);
    }

    /**
     * Succeeds only on 201. Any other code or an I/O failure returns false. The body is read first
     * to free the connection, and a failure there throws IOException.
     */
    public final boolean createDirectory(Uri uri) throws IOException {
        boolean result = false;
        String encodedUri = StorageManager.getInstance().toEncodedString(uri);
        HttpResponse response = execute(new MkcolRequest(encodedUri), StorageManager.getInstance().getCallback());
        if (status == ResultCode.SUCCESS && response != null) {
            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                if (statusLine.getStatusCode() == 201) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns false without sending anything when the hosts differ. A source ending in a slash is
     * a collection and is copied with Depth infinity. Any 2xx reply counts as success: 201/100 and
     * 204/100 both give 2.
     */
    public final boolean copy(Uri uri, Uri destination) {
        boolean result = false;
        if (uri.getHost().equals(destination.getHost())) {
            boolean endsWithSlash = uri.getPath().endsWith("/");
            String encodedUri = StorageManager.getInstance().toEncodedString(uri);
            CopyRequest copyRequest = new CopyRequest(encodedUri);
            if (endsWithSlash) {
                copyRequest.addHeader("Depth", "infinity");
            }
            // The destination is encoded the same way as the request URI.
            copyRequest.setHeader("Destination", StorageManager.getInstance().toEncodedString(destination));
            HttpResponse response = execute(copyRequest, StorageManager.getInstance().getCallback());
            if (status == ResultCode.SUCCESS && response != null) {
                StatusLine statusLine = response.getStatusLine();
                if (statusLine != null && statusLine.getStatusCode() / 100 == 2) {
                    result = true;
                }
                consume(response);
            }
        }
        return result;
    }

    /** Reads the reply's body to its end, so its connection goes back to the pool for the next request. */
    private static void consume(HttpResponse response) {
        try {
            if (response.getEntity() != null)
                response.getEntity().consumeContent();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing in this class turns the filter off again.
     */
    public final void restrictToMedia() {
        mediaOnly = true;
    }

    /**
     * A trailing slash marks a collection, which is deleted with its subtree via Depth infinity;
     * any 2xx reply succeeds.
     */
    public final boolean delete(Uri uri) {
        boolean result = false;
        boolean endsWithSlash = uri.getPath().endsWith("/");
        String encodedUri = StorageManager.getInstance().toEncodedString(uri);
        HttpDelete delete = new HttpDelete(encodedUri);
        if (endsWithSlash) {
            delete.addHeader("Depth", "infinity");
        }
        HttpResponse response = execute(delete, StorageManager.getInstance().getCallback());
        if (status == ResultCode.SUCCESS && response != null) {
            StatusLine statusLine = response.getStatusLine();
            if (statusLine != null && statusLine.getStatusCode() / 100 == 2) {
                result = true;
            }
            consume(response);
        }
        return result;
    }

    /**
     * Same host check, Depth rule and 2xx test as copy, but the server removes the source on
     * success.
     */
    public final boolean move(Uri uri, Uri destination) {
        boolean result = false;
        if (uri.getHost().equals(destination.getHost())) {
            boolean endsWithSlash = uri.getPath().endsWith("/");
            String encodedUri = StorageManager.getInstance().toEncodedString(uri);
            MoveRequest moveRequest = new MoveRequest(encodedUri);
            if (endsWithSlash) {
                moveRequest.addHeader("Depth", "infinity");
            }
            moveRequest.setHeader("Destination", StorageManager.getInstance().toEncodedString(destination));
            HttpResponse response = execute(moveRequest, StorageManager.getInstance().getCallback());
            if (status == ResultCode.SUCCESS && response != null) {
                StatusLine statusLine = response.getStatusLine();
                if (statusLine != null && statusLine.getStatusCode() / 100 == 2) {
                    result = true;
                }
                consume(response);
            }
        }
        return result;
    }
}
