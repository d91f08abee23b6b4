/*
 * Click handler that passes the clicked view itself to the explorer's selectItemView, which does
 * all the selection work.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.view.View.OnClickListener;

final class FileExplorerClickListener implements OnClickListener {
    final FileExplorerView explorer;

	FileExplorerClickListener(FileExplorerView e) {
		explorer = e;
	}

	@Override
	public final void onClick(View v) {
		explorer.selectItemView(v);
	}
}
