package com.beltevia.mobilelite.file;

/**
 * Passes the copy-or-move choice from MoveFileDialog to FilePickerActivity.addSelectedFiles, with
 * true meaning move and false meaning copy.
 */
final class OperationResultListener implements OperationListener {
	final FilePickerActivity activity;

	OperationResultListener(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
	}
	

	public final void onOperationResult(boolean isMove) {
		this.activity.addSelectedFiles(isMove);
	}
}
