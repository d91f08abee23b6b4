/*
 * HttpEntity that sends one InputStream of known length as application/octet-stream, neither
 * chunked nor repeatable. writeTo copies the stream in 4096-byte blocks through a
 * CancelableOutputStream built with that length and the RangeFilter, then flushes it. The input is
 * closed at the end even when writing fails, so the entity can be written only once.
 */
package com.beltevia.mobilelite.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public final class StreamHttpEntity implements HttpEntity {
	private CancelableOutputStream cancelOutputStream;
	private OutputStream outputStream;
	private InputStream content;
	private long contentLength;
	private RangeFilter rangeFilter;

	public StreamHttpEntity(InputStream inStream, long length, RangeFilter filter) {
		this.rangeFilter = filter;
		this.contentLength = length;
		this.content = inStream;
	}


	/**
	 * Does nothing; the input stream is closed by writeTo instead.
	 */
	public final void consumeContent() {
	}

	
	public final InputStream getContent() {
		return this.content;
	}

	
	public final Header getContentEncoding() {
		return null;
	}

	
	public final long getContentLength() {
		return this.contentLength;
	}

	
	public final Header getContentType() {
		return new BasicHeader("Content-Type", "application/octet-stream");
	}

	
	public final boolean isChunked() {
		return false;
	}

	
	public final boolean isRepeatable() {
		return false;
	}

	
	public final boolean isStreaming() {
		return true;
	}

	
	public final void writeTo(OutputStream outStream) throws IOException {
		// The wrapper is created once per target stream and reused if writeTo is called again with
		// the same stream.
		if ((this.outputStream == null) || (this.outputStream != outStream)) {
			this.outputStream = outStream;
			this.cancelOutputStream = new CancelableOutputStream(outStream,
					contentLength, rangeFilter);
		}
		try {
			byte[] buffer = new byte[4096];
			boolean hasMoreData = true;
			while (hasMoreData) {
				int dataRead = this.content.read(buffer);
				// Only -1 ends the loop; every other count is written to the wrapper as read.
				if (dataRead == -1) {
					hasMoreData = false;
					continue;
				}
				this.cancelOutputStream.write(buffer, 0, dataRead);
			}
			this.cancelOutputStream.flush();
			return;
		} finally {
			// The input is closed in all cases, including when the wrapper throws while writing or
			// flushing.
			this.content.close();
		}
	}
}
