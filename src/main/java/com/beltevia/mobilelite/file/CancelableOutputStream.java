/*
 * Wraps an output stream so that each block write reports the running byte count, against the
 * expected length, to a RangeFilter. When the filter returns false, the write aborts the transfer
 * with an IOException.
 */
package com.beltevia.mobilelite.file;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class CancelableOutputStream extends FilterOutputStream {

	private RangeFilter callback;
	private OutputStream delegate;
	private long totalBytes;
	private long bytesWritten;

	public CancelableOutputStream(OutputStream outputStream, long contentLength, RangeFilter callback) {
		super(outputStream);
		this.callback = callback;
		this.delegate = outputStream;
		totalBytes = contentLength;
		bytesWritten = 0;
	}

	@Override
	public final void write(int oneByte) throws IOException {
		super.write(oneByte);
	}

	@Override
	public final void write(byte[] buffer, int offset, int count) throws IOException {
		// Block writes go straight to the wrapped stream and skip FilterOutputStream's
		// byte-by-byte copy. The count grows only after that write returns.
		delegate.write(buffer, offset, count);
		this.bytesWritten += count;
		// With no filter the stream never cancels.
		if (callback != null) {
			if (!callback.accept(this.totalBytes, this.bytesWritten)) {
				throw new IOException("Canceled");
			}
		}
	}
	
}
