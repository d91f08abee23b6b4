package com.beltevia.mobilelite.file;

/**
 * Told by FileHandle, on its handler's thread, when its transfer queue changes and when the running
 * task's progress changes.
 */
public interface TransferringTaskListener {
	void transferringListChanged();

	void transferringStatusChanged(FileTask task);
}
