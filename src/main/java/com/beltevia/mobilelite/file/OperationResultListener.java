package com.beltevia.mobilelite.file;

final class OperationResultListener implements OperationListener {
	final FilePickerActivity activity;

	OperationResultListener(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
	}
	

	/**
	 * Forwards the MoveFileDialog choice; true means move, false means copy.
	 */
	public final void onOperationResult(boolean paramBoolean) {
		this.activity.addSelectedFiles(paramBoolean);
	}
}
