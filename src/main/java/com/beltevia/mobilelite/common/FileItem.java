package com.beltevia.mobilelite.common;

import com.beltevia.mobilelite.storage.FileEntry;

import java.util.Date;

/**
 * A file or folder of a listing, as the old screens read it: FileEntry's record and order behind
 * getters and setters.
 */
public class FileItem extends FileEntry {
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean directory) {
		isDirectory = directory;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Date getModifiedDate() {
		return modified;
	}

	public void setModifiedDate(Date date) {
		modified = date;
	}
}
