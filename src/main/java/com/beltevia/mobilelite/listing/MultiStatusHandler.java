/*
 * Turns a WebDAV multistatus XML reply into FileEntry objects while a SAX parser streams it. Each
 * response element creates an entry and appends it at once to the caller's list, and later child
 * elements fill in that current entry. A stack of open element names tells endElement which parent
 * a finished value sat in. A buffer collects the text read since the last start tag.
 */
package com.beltevia.mobilelite.listing;

import android.net.Uri;
import android.text.TextUtils;

import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class MultiStatusHandler extends DefaultHandler {

    private String baseUri;
    private FileEntry currentEntry;
    private List<FileEntry> entries;
    private List<String> elementStack;
    private StringBuffer textBuffer;
    private SimpleDateFormat rfcDateFormat;
    private SimpleDateFormat isoDateFormat;
    final WebDavClient owner;

    public MultiStatusHandler(WebDavClient client, List<FileEntry> entries, String baseUri) {
        owner = client;
        this.baseUri = baseUri;
        this.entries = entries;
        this.elementStack = new ArrayList();
        this.textBuffer = new StringBuffer();
        // getlastmodified uses the RFC 1123 style with a zone name, and creationdate uses ISO 8601
        // with a literal Z, so that format is pinned to UTC; Locale.US keeps day and month names
        // English.
        this.rfcDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        this.isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public final void characters(char[] chars, int start, int length) {
        textBuffer.append(chars, start, length);
    }

    @Override
    public final void endElement(String namespaceUri, String localName, String qName) {
        // After the pop, the top of the stack is the closed element's parent, which decides what
        // the buffered text means.
        elementStack.remove(elementStack.size() - 1);
        if (!elementStack.isEmpty()) {
            String parent = elementStack.get(elementStack.size() - 1);
            String text = textBuffer.toString().trim();
            // With base path /dav/docs/, href /dav/docs/ is the listed collection itself and
            // becomes ".", while /dav/docs/a.txt becomes a.txt.
            if (parent.endsWith("response") && qName.endsWith("href")) {
                Uri uri = Uri.parse(text);
                if (TextUtils.equals(uri.getPath(), Uri.parse(baseUri).getPath())) {
                    currentEntry.name = ".";
                } else {
                    currentEntry.name = uri.getLastPathSegment();
                }
            }
            // An empty length leaves size unchanged; non-numeric text throws NumberFormatException
            // and aborts the whole parse.
            if (parent.endsWith("prop") && qName.endsWith("getcontentlength") && !FileUtils.isEmpty(text)) {
                currentEntry.size = Long.parseLong(text);
            }
            if (parent.endsWith("prop") && qName.endsWith("creationdate")) {
                try {
                    // creationdate goes into accessed; on a parse error the field keeps its
                    // earlier value.
                    currentEntry.accessed = isoDateFormat.parse(text);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
            if (parent.endsWith("prop") && qName.endsWith("getlastmodified")) {
                try {
                    currentEntry.modified = rfcDateFormat.parse(text);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void startElement(String namespaceUri, String localName, String qName, Attributes attributes) {
        // At a leaf's end the buffer holds only that leaf's text.
        textBuffer.delete(0, textBuffer.length());
        textBuffer.setLength(0);
        elementStack.add(qName);
        // Needs a prefixed name such as D:response; an entry counts as a file until a collection
        // element appears inside it.
        if (qName.endsWith(":response")) {
            currentEntry = new FileEntry();
            currentEntry.isDirectory = false;
            entries.add(currentEntry);
        }
        if (qName.endsWith(":collection")) {
            currentEntry.isDirectory = true;
        }
    }
}
