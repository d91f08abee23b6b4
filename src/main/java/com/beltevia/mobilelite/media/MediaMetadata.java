package com.beltevia.mobilelite.media;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A media file's cached metadata as the old screens read it: MediaItem's record and stored form
 * behind getters and setters. updated tells that the picture's
 * dimensions are known.
 */
public class MediaMetadata extends MediaItem {
	private boolean updated;

	public MediaMetadata() {
	}

	public MediaMetadata(DataInputStream stream) throws IOException {
		super(stream);
		updated = width > 0;
	}

	public void writeToStream(DataOutputStream stream) throws IOException {
		write(stream);
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFileSize() {
		return size;
	}

	public void setFileSize(long fileSize) {
		size = fileSize;
	}

	public Date getModifiedDate() {
		return dateModified;
	}

	public void setModifiedDate(Date date) {
		dateModified = date;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
