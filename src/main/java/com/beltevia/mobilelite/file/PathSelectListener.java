package com.beltevia.mobilelite.file;

import android.text.TextUtils;

import com.beltevia.mobilelite.view.TextInputListener;

final class PathSelectListener implements TextInputListener {
    final FileExplorerView explorer;

	PathSelectListener(FileExplorerView e) {
		explorer = e;
	}

	@Override
	public final void onInputSubmitted(String text) {
		// Null or empty input is ignored, and any other text becomes the new folder's name.
		if (!TextUtils.isEmpty(text)) {
			explorer.createFolder(text);
		}
	}
}
