/*
 * Talks WebDAV over a single pooled Apache HttpClient, sending MKCOL, PROPFIND, DELETE, COPY and
 * MOVE requests with Basic credentials taken from the server entry that Setting returns for each
 * Uri. Each public operation that sends a request first resets the error field to None. After an
 * IOException, execute sets it to ConnectionError, and listDir sets ParseError when reading the
 * reply fails, so callers check error after a call. listDir feeds the multistatus reply to the
 * inner SAX handler, which builds FileItems. It then drops hidden and selected root entries,
 * optionally keeps only media files, and recurses into directories.
 */
package com.beltevia.mobilelite.webdav;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.beltevia.mobilelite.common.FileItem;
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;
import com.beltevia.mobilelite.listing.CopyRequest;
import com.beltevia.mobilelite.listing.MkcolRequest;
import com.beltevia.mobilelite.listing.MoveRequest;
import com.beltevia.mobilelite.listing.PropfindRequest;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebDAVClient {
	static final String TAG = "WebDAVClient";
	
	/**
	 * Outcome of the last operation, stored in the public error field.
	 */
	public static enum WebDAVError {
		None,
		ConnectionError,
		ParseError
	}

	private final DefaultHttpClient client;
	public WebDAVError error;
	/**
	 * When true, listDir passes on only non-directory entries that Setting detects as Audio, Video
	 * or Picture; directories are still recursed into.
	 */
	private boolean mediaFormats;

	/**
	 * Configures HTTP/1.1, a UTF-8 content charset, a 15000 ms connect timeout and no
	 * stale-connection check. The thread-safe connection manager lets this one client serve
	 * overlapping requests.
	 */
	public WebDAVClient() {
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpParameters.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, "WiDrive-HttpClient/Android");
		httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		httpParameters.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
		client = new DefaultHttpClient(cm, httpParameters);
		
		error = WebDAVError.None;
	}

	/**
	 * Adds a Basic Authorization header only when both username and password are non-empty; for
	 * example "u" and "p" are sent as the Base64 of "u:p". Returns null on IOException and sets
	 * ConnectionError but never resets error itself; callers do that first.
	 */
	private HttpResponse execute(HttpRequestBase request, ServerItem item) {
		HttpResponse resp = null;
		try {
			if (Utils.stringIsEmpty(item.getUsername()) == false && Utils.stringIsEmpty(item.getPassword()) == false) {
				// NO_WRAP keeps the encoded value on one header line; getBytes uses the platform
				// default charset.
				String credential = String.format("Basic %s", Base64.encodeToString(new String(item.getUsername() + ":" + item.getPassword()).getBytes(), Base64.NO_WRAP));
				request.setHeader("Authorization", credential); 
			}
			resp = client.execute(request);

		} catch (IOException e) {
			e.printStackTrace();
			error = WebDAVError.ConnectionError;
		}
		return resp;
	}

	/**
	 * Reads out the entity so the pooled connection can be reused; failures are only logged.
	 */
	private void consume(HttpResponse resp) {
		try {
			if (resp.getEntity() != null)
				resp.getEntity().consumeContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Succeeds only on status 201; any other status, a null response or a connection error gives
	 * false. consumeContent may throw IOException out of this method.
	 */
	public boolean createDir(Uri uri) throws IOException {
		boolean success = false;
		String url = Setting.sharedInstance().getEncodedURL(uri);
		MkcolRequest httpMkcol = new MkcolRequest(url);
		ServerItem item = Setting.sharedInstance().getWebDAVItem(uri);

		error = WebDAVError.None;
		HttpResponse resp = execute(httpMkcol, item);
		if (error == WebDAVError.None && resp != null) {
			StatusLine statusLine = resp.getStatusLine();
			if (statusLine != null) {
				// The body is drained before the status is checked so the connection goes back to
				// the pool.
				if (resp.getEntity() != null)
					resp.getEntity().consumeContent();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 201) {
					success = true;
				}
			}
		}
		return success;
	}
	
	/**
	 * Pull-parser form of the same rules WebDAVResourceHandler applies: element names are kept on
	 * a stack, and on each end tag the new stack top is the parent used to decide which property a
	 * text belongs to.
	 */
	private void parseXML(XmlPullParser xpp, List<FileItem> items)throws XmlPullParserException, IOException {
		List<String> nodeStack = new ArrayList<String>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		int eventType = xpp.getEventType();

		FileItem item = null;
		String innerText = null;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {

			} else if (eventType == XmlPullParser.START_TAG) {
				String parentTag = null;
				if (nodeStack.size() > 0)
					parentTag = nodeStack.get(nodeStack.size() - 1);
				String tag = xpp.getName();
				nodeStack.add(tag);
				innerText = "";
				// Suffix match on ":response" accepts any namespace prefix, but an unprefixed
				// "response" element starts no item.
				if (tag.endsWith(":response")) {
					item = new FileItem();
					item.setDirectory(false);
					items.add(item);
				}
				// A collection element marks the current response as a directory; if it came
				// before any response, item would be null and this would throw.
				if (tag.endsWith(":collection")) {
					item.setDirectory(true);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// After the root element is popped the stack is empty, so there is no parent and
				// the tag is skipped.
				if (nodeStack.isEmpty()) {
					eventType = xpp.next();
					continue;
				}
				nodeStack.remove(nodeStack.size() - 1);
				if (nodeStack.isEmpty()) {
					eventType = xpp.next();
					continue;
				}
				String tag = xpp.getName();
				String parent = nodeStack.get(nodeStack.size() - 1);

				// Keeps only the last path segment, e.g. "/dav/music/song.mp3" gives "song.mp3"
				// and "/dav/music/" gives "music".
				if (parent.endsWith("response") && tag.endsWith("href")) {
					item.setName(Uri.parse(innerText).getLastPathSegment());
				}
				// An empty length is skipped; non-numeric text would throw NumberFormatException.
				if (parent.endsWith("prop") && tag.endsWith("getcontentlength")) {
					if (Utils.stringIsEmpty(innerText) == false)
						item.setSize( Long.parseLong(innerText));
				}
				// Expects RFC 1123 dates such as "Sun, 6 Nov 1994 08:49:37 GMT"; on ParseException
				// the item keeps no date and parsing continues.
				if (parent.endsWith("prop") && tag.endsWith("getlastmodified")) {
					try {
						item.setModifiedDate(dateFormat.parse(innerText));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				// innerText holds the latest text event and is cleared at every start tag.
				innerText = xpp.getText().trim();
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Depth 1 returns the target and its direct children only; deeper levels come from recursion.
	 * baseUri stays fixed across recursion so that every name can be made relative to it.
	 */
	public void listDir(Uri srcUrl, Uri baseUri, List<FileItem> items, boolean recursive) {
		String url = Setting.sharedInstance().getEncodedURL(srcUrl);
		// A trailing slash means a collection, whose own entry the server lists first; that entry
		// is dropped after parsing.
		boolean isDirectory = url.endsWith("/");
		error = WebDAVError.None;
		PropfindRequest httpPropfind = new PropfindRequest(url);
		httpPropfind.setHeader("Depth", "1");
		// Gzip is requested, and the stream is unwrapped only if Content-Encoding names gzip.
		httpPropfind.setHeader("Accept-Encoding", "gzip");
		
		ServerItem item = Setting.sharedInstance().getWebDAVItem(srcUrl);
		
		HttpResponse resp = execute(httpPropfind, item);
		// A null response means execute already set ConnectionError.
		if (resp != null) {
			HttpEntity entity = resp.getEntity();
			String root = srcUrl.getPath();
			boolean equals = "/".equals(root);
			// At the root ("/", null or empty path) some extra fixed names are hidden as well as
			// dot-files.
			boolean isRoot = equals || root == null || root.isEmpty();
			try {
				InputStream is = entity.getContent();
				Log.d(TAG, url);

				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null) {
					HeaderElement[] codecs = contentEncoding.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							is = new GZIPInputStream(is);
							break;
						}
					}
				}
				
				List<FileItem> temp = new ArrayList<FileItem>();
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				WebDAVResourceHandler handler = new WebDAVResourceHandler(temp);
				sp.parse(is, handler);
				
				// Relies on the first response being the listed collection itself.
				if (temp.size() > 0 && isDirectory) {
					temp.remove(0);
				}

				Log.d(TAG, "Done");

				// Entries to hide are collected first and removed afterwards, because removing
				// from temp while iterating it would throw ConcurrentModificationException.
				List<FileItem> t = new ArrayList<FileItem>();
				for (FileItem o : temp) {
					String name = o.getName();
					if (isRoot) {
						if (name.equalsIgnoreCase("config")) {
							t.add(o);
						}

						if (name.equalsIgnoreCase("header.shtml")) {
							t.add(o);
						}
						if (name.equalsIgnoreCase("stylesheet.xsl")) {
							t.add(o);
						}
						if (name.equalsIgnoreCase("autorun.inf")) {
							t.add(o);
						}
						if (name.equalsIgnoreCase("readme.shtml")) {
							t.add(o);
						}
						if (name.equalsIgnoreCase("style.css")) {
							t.add(o);
						}
					}

					// Dot-prefixed names are hidden at every level, not only at the root.
					if (name.startsWith(".")) {
						t.add(o);
					}
				}

				for (FileItem o : t) {
					temp.remove(o);
				}

				is.close();
				
				if (mediaFormats) {
					for (FileItem fi : temp) {
						if (fi.isDirectory() == false) {
							Setting.FileType type = Setting.detectFileType(fi.getName());
							if (type == Setting.FileType.Audio || type == Setting.FileType.Video || type == Setting.FileType.Picture) {
								items.add(fi);
							}
						}
					}
				} else {
					items.addAll(temp);
				}
				

				// Renames each entry relative to baseUri. For example, with base "/dav/" and
				// source "/dav/music/", "a.mp3" becomes "music/a.mp3". The FileItem objects
				// already added to items are the same instances, so they show the new names too.
				if (recursive) {
					for (int i = 0; i < temp.size(); i++) {
						FileItem fitem = temp.get(i);
						String name = fitem.getName();
						String parent = srcUrl.getPath().substring(baseUri.getPath().length());
						if (parent.startsWith("/"))
							parent = parent.substring(1);
						if (parent.endsWith("/")) {
							name = parent + name;
						} else {
							name = parent + "/" + name;
						}
						fitem.setName(name);
						if (fitem.isDirectory()) {
							// The child Uri is built from baseUri and the now-relative name, so
							// the name must be rewritten before this call.
							Uri newUri = Setting.urlWithFullPath(baseUri, fitem);
							listDir(newUri, baseUri, items, true);
						}
					}
				}
				temp.clear();

			} catch (Exception e) {
				error = WebDAVError.ParseError;
				httpPropfind.abort();
			}
		}
	}
	
	/**
	 * Uses srcUrl as its own base, so recursive names are relative to it.
	 */
	public void listDir(Uri srcUrl, List<FileItem> items, boolean recursive) {
		listDir(srcUrl, srcUrl, items, recursive);
	}

	public boolean isMediaFormats() {
		return mediaFormats;
	}

	public void setMediaFormats(boolean mediaFormats) {
		this.mediaFormats = mediaFormats;
	}

	/**
	 * A trailing slash adds Depth infinity so the whole collection is removed. Any 2xx status
	 * counts as success.
	 */
	public boolean delete(Uri uri) {
		boolean success = false;
		boolean isDirectory = uri.getPath().endsWith("/");
		
		String url = Setting.sharedInstance().getEncodedURL(uri);
		HttpDelete httpDelete = new HttpDelete(url);

		if (isDirectory) {
			httpDelete.addHeader("Depth", "infinity");
		}
		
		ServerItem item = Setting.sharedInstance().getWebDAVItem(uri);
		
		error = WebDAVError.None;
		HttpResponse resp = execute(httpDelete, item);
		if (error == WebDAVError.None && resp != null) {
			StatusLine statusLine = resp.getStatusLine();
			consume(resp);
			if (statusLine != null) {

				int statusCode = statusLine.getStatusCode();
				if (statusCode / 100 == 2) {
					success = true;
				}
			}
		}

		return success;
	}
	
	/**
	 * Copies only within one host. A host mismatch returns false without sending anything and
	 * without resetting error. A trailing slash requests a Depth infinity copy, and any 2xx status
	 * counts as success.
	 */
	public boolean copyTo(Uri srcUri, Uri destUri) {
		boolean success = false;
		if (srcUri.getHost().equals(destUri.getHost()) == false) {
			return success;
		}

		boolean isDirectory = srcUri.getPath().endsWith("/");
		String url = Setting.sharedInstance().getEncodedURL(srcUri);
		CopyRequest httpCopy = new CopyRequest(url);

		if (isDirectory) {
			httpCopy.addHeader("Depth", "infinity");
		}
		
		String destUrlString = Setting.sharedInstance().getEncodedURL(destUri);
		httpCopy.setHeader("Destination", destUrlString);
		
		ServerItem item = Setting.sharedInstance().getWebDAVItem(srcUri);
		error = WebDAVError.None;
		HttpResponse resp = execute(httpCopy, item);
		if (error == WebDAVError.None && resp != null) {
			StatusLine statusLine = resp.getStatusLine();
			consume(resp);
			if (statusLine != null) {

				int statusCode = statusLine.getStatusCode();
				if (statusCode / 100 == 2) {
					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * Same flow as copyTo but with MOVE: same-host check, Depth infinity for a trailing slash, and
	 * any 2xx status as success.
	 */
	public boolean moveTo(Uri srcUri, Uri destUri) {
		boolean success = false;
		if (srcUri.getHost().equals(destUri.getHost()) == false) {
			return success;
		}

		boolean isDirectory = srcUri.getPath().endsWith("/");
		String url = Setting.sharedInstance().getEncodedURL(srcUri);
		MoveRequest httpMove = new MoveRequest(url);

		if (isDirectory) {
			httpMove.addHeader("Depth", "infinity");
		}
		
		String destUrlString = Setting.sharedInstance().getEncodedURL(destUri);
		httpMove.setHeader("Destination", destUrlString);
		ServerItem item = Setting.sharedInstance().getWebDAVItem(srcUri);

		error = WebDAVError.None;
		HttpResponse resp = execute(httpMove, item);
		if (error == WebDAVError.None && resp != null) {
			StatusLine statusLine = resp.getStatusLine();
			consume(resp);
			if (statusLine != null) {

				int statusCode = statusLine.getStatusCode();
				if (statusCode / 100 == 2) {
					success = true;
				}
			}
		}

		return success;
	}

	/**
	 * For a Uri without a trailing slash, the first entry is the resource itself. With a trailing
	 * slash that entry is removed, so the first child or null is returned. Hidden names and the
	 * media filter can also make the result null.
	 */
	public FileItem getFileItem(Uri uri) {
		List<FileItem> items = new ArrayList<>();

		listDir(uri, items, false);

		return items.size() > 0 ? items.get(0) : null;
	}

	/**
	 * SAX handler that appends a FileItem to the shared list for each response element and fills
	 * in name, size, directory flag and date from the enclosing properties.
	 */
	public class WebDAVResourceHandler extends DefaultHandler {
		private List<FileItem> items;
		private FileItem item;
		private List<String> nodeStack;
		private StringBuffer sb;
		private SimpleDateFormat dateFormat;

		public WebDAVResourceHandler(List<FileItem> items) {
			this.items = items;
			nodeStack = new ArrayList<String>();
			sb = new StringBuffer();
			 dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		}

		/**
		 * SAX may deliver one text node in several chunks, so the chunks are appended rather than
		 * replaced.
		 */
		public void characters(char[] ch, int start, int length) {
			sb.append(ch, start, length);
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Text is cleared at each start tag, so an element's text is whatever came after the
			// last start tag inside it.
			sb.delete(0, sb.length());
			sb.setLength(0);

			nodeStack.add(qName);
			if (qName.endsWith(":response")) {
				item = new FileItem();
				item.setDirectory(false);
				items.add(item);
			}

			if (qName.endsWith(":collection")) {
				item.setDirectory(true);
			}
		}

		/**
		 * The stack is popped first, so its top is the enclosing element; when the root closes,
		 * the stack is empty and nothing is read.
		 */
		public void endElement(String uri, String localName, String qName) {
			
			nodeStack.remove(nodeStack.size() - 1);

			if (nodeStack.isEmpty() == false) {
				String parent = nodeStack.get(nodeStack.size() - 1);
				String innerText = sb.toString().trim();
				// The same href, length and date rules as parseXML, including suffix matching on
				// namespaced names.
				if (parent.endsWith("response") && qName.endsWith("href")) {
					item.setName(Uri.parse(innerText).getLastPathSegment());
				}
				if (parent.endsWith("prop") && qName.endsWith("getcontentlength")) {
					if (Utils.stringIsEmpty(innerText) == false)
						item.setSize( Long.parseLong(innerText));
				}
				if (parent.endsWith("prop") && qName.endsWith("getlastmodified")) {
					try {
						item.setModifiedDate(dateFormat.parse(innerText));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
