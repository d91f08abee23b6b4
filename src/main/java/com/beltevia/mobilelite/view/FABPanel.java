/*
 * A floating button panel whose main button acts according to the mode. In Files mode it hides
 * itself and reveals the files and folder buttons; in Photo mode it asks the listener to play; in
 * any other mode it does nothing. Clicks reach the static handlers through three small listener
 * classes, and each callback is skipped while no listener is set. onFinishInflate looks up the
 * three buttons, so the layout must contain them.
 */
package com.beltevia.mobilelite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.MediaCategory;

public class FABPanel extends RelativeLayout {

	FABPanelListener listener;
	ImageButton addButton;
	ImageButton filesButton;
	ImageButton folderButton;
	/**
	 * Null until setMode is called, so the add button has no effect before then.
	 */
	MediaCategory mode;

	public FABPanel(Context c) {
		super(c);
	}

	public FABPanel(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public FABPanel(Context c, AttributeSet attrs, int style) {
		super(c, attrs, style);
	}

	@SuppressLint("NewApi")
	public FABPanel(Context c, AttributeSet attrs, int style, int resId) {
		super(c, attrs, style, resId);
	}

	// In file mode the add button expands into the files and folder buttons.
	static void onAddButtonClick(FABPanel panel) {
		if (panel.mode == MediaCategory.Files) {
			panel.addButton.setVisibility(View.GONE);
			panel.folderButton.setVisibility(View.VISIBLE);
			panel.filesButton.setVisibility(View.VISIBLE);
		}
		if (panel.mode == MediaCategory.Photo && panel.listener != null) {
			panel.listener.onPlay();
		}
	}

	static void onFilesButtonClick(FABPanel panel) {
		if (panel.listener != null) {
			panel.listener.onAddFiles();
		}
	}

	static void onFolderButtonClick(FABPanel panel) {
		if (panel.listener != null) {
			panel.listener.onAddFolder();
		}
	}

	/**
	 * Collapses the expanded state back to the single add button.
	 */
	public final void showAddButton() {
		this.addButton.setVisibility(View.VISIBLE);
		this.folderButton.setVisibility(View.GONE);
		this.filesButton.setVisibility(View.GONE);
	}

	public final void setMode(MediaCategory m) {
		this.mode = m;
		// Files mode shows the add icon; every other mode shows the play icon.
		if (this.mode == MediaCategory.Files) {
			FileUtils.setButtonImage(this.addButton, R.drawable.fab_add,
					R.drawable.fab_add_pressed);
		} else {
			FileUtils.setButtonImage(this.addButton, R.drawable.fab_play,
					R.drawable.fab_play_pressed);
		}
	}

	public final void setListener(FABPanelListener l) {
		this.listener = l;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.addButton = (ImageButton) this.findViewById(R.id.fab_add);
		this.filesButton = (ImageButton) this.findViewById(R.id.fab_add_files);
		this.folderButton = (ImageButton) this
				.findViewById(R.id.fab_add_folder);
		// The panel starts collapsed, with only the add button visible, and it shows the add icon
		// until setMode changes it.
		this.folderButton.setVisibility(View.GONE);
		this.filesButton.setVisibility(View.GONE);
		FileUtils.setButtonImage(this.addButton, R.drawable.fab_add,
				R.drawable.fab_add_pressed);
		FileUtils.setButtonImage(this.filesButton, R.drawable.fab_add_files,
				R.drawable.fab_add_files_pressed);
		FileUtils.setButtonImage(this.folderButton, R.drawable.fab_add_folder,
				R.drawable.fab_add_folder_pressed);
		this.addButton.setOnClickListener(new FABPanelFirstClickListener(this));
		this.filesButton
				.setOnClickListener(new FABPanelSecondClickListener(this));
		this.folderButton
				.setOnClickListener(new FABPanelThirdClickListener(this));
	}
}
