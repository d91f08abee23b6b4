/*
 * Callback interface with two hooks: a no-argument refresh notice and a selection notice that
 * carries a TransferJob.
 */
package com.beltevia.mobilelite.file;

public interface FileActionListener {
	void onRefresh();

	void onFileSelected(TransferJob job);
}
