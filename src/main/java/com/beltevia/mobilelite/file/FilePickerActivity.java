/*
 * Lets the user browse storage and pick items to add to the Uri given in the "dstUrl" extra.
 * pathStack records the opened folders with the current one last, and when it is empty the top
 * level lists storage locations. A row is selected by building its Uri from the current folder and
 * adding it to selectedUris, matched by string. A loading flag blocks navigation while a
 * FolderLoadTask fills the lists. addSelectedFiles turns the selection into a TransferJob that
 * FileOpener queues before the screen closes.
 */
package com.beltevia.mobilelite.file;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.TabBar;

import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends ActionBarActivity {
	List<Uri> pathStack = new ArrayList<Uri>();
	List<FileEntry> folderItems = new ArrayList<FileEntry>();
	List<FileEntry> fileItems = new ArrayList<FileEntry>();
	Uri destinationUri;
	ArrayList<Uri> selectedUris = new ArrayList<Uri>();
	private ImageButton cancelButton;
	private ImageButton doneButton;
	/**
	 * While true, loadDirectory, openFolder and goUp return at once, and in this class only
	 * loadDirectory sets it.
	 */
	boolean loading;
	boolean foldersExpanded;
	private ListView fileList;
	ListView folderList;
	private TabBar tabBar;

	private void updateDoneButton() {
		// Done is enabled only while at least one Uri is selected.
		doneButton.setEnabled(selectedUris.size() > 0);
	}

	/**
	 * Flips the selection of folderItems[position] in the current folder, and does nothing at the
	 * top level. Only the visible fileList row whose holder has that position gets recolored and
	 * has its checkbox icon switched.
	 */
	final void toggleSelection(int position) {
		if (pathStack.size() == 0)
			return;
		Uri uri = StorageManager.appendEntry(pathStack.get(pathStack.size() - 1), folderItems.get(position));

		boolean isSelected = isSelected(uri);
		if (isSelected) {
			// The loop breaks right after the removal, so the list is not iterated further once it
			// has changed.
			for (Uri selected : selectedUris) {
				if (TextUtils.equals(selected.toString(), uri.toString())) {
					selectedUris.remove(selected);
					break;
				}
			}
		} else
			selectedUris.add(uri);

		for (int i = 0; i < fileList.getChildCount(); i++) {
			View child = fileList.getChildAt(i);
			FileItemViewHolder holder = (FileItemViewHolder) child.getTag();
			if (holder.position != position)
				continue;
			if (isSelected == false) {
				child.setBackgroundResource(R.color.list_select_bg);
				holder.actionIcon.setImageResource(R.drawable.ic_checkbox_on);
			} else {
				child.setBackgroundResource(R.color.list_bg);
				holder.actionIcon.setImageResource(R.drawable.ic_checkbox_off);
			}
			break;
		}
		updateDoneButton();
	}

	// Position 0 is the entry for the parent directory when inside a folder
	final void openFolder(int position) {
		if (loading)
			return;
		// At the top level, position indexes the storage locations, and only a location marked
		// expanded is opened.
		if (pathStack.size() == 0) {
			StorageLocation loc = StorageManager.getInstance().locations.get(position);
			if (loc.expanded) {
				pathStack.add(loc.root);
				loadDirectory();
			}
		} else if (position == 0)
			goUp();
		else {
			// Entries after the parent row are offset by one, so position 3 opens fileItems[2]. A
			// folder that is already selected is not entered.
			Uri uri = StorageManager.appendEntry(pathStack.get(pathStack.size() - 1), fileItems.get(position - 1));
			if (!isSelected(uri)) {
				pathStack.add(uri);
				loadDirectory();
			}
		}
	}

	final void setAllSelected(boolean selected) {
		if (pathStack.size() == 0)
			return;
		Uri location = pathStack.get(pathStack.size() - 1);
		// Only rows whose state differs from the wanted one are toggled, since toggleSelection
		// flips instead of setting.
		for (int i = 0; i < folderItems.size(); i++) {
			Uri uri = StorageManager.appendEntry(location, folderItems.get(i));
			if (selected) {
				if (!isSelected(uri))
					toggleSelection(i);
			} else if (isSelected(uri))
				toggleSelection(i);
		}
	}

	final boolean isSelected(Uri uri) {
		for (Uri selected : selectedUris) {
			if (TextUtils.equals(selected.toString(), uri.toString())) {
				return true;
			}
		}

		return false;
	}

	// Goes up to the parent directory; call only from the UI thread
	final void goUp() {
		if (loading)
			return;

		// Needs a non-empty pathStack, since removing from an empty list throws, and onKeyDown
		// checks this before calling.
		pathStack.remove(pathStack.size() - 1);
		if (pathStack.size() > 0)
			loadDirectory();
		else {
			// Back at the top level nothing is loaded, and the lists are emptied and redrawn.
			fileItems.clear();
			folderItems.clear();
			refreshLists();
		}
	}

	final void showAddConfirmation() {
		MoveFileDialog dialog = new MoveFileDialog(this);
		String format = StorageManager.getResourceString(R.string.n_items_will_be_added);
		StorageLocation loc = StorageManager.findLocationForUri(destinationUri);
		// The count of selected items and the destination's location label go into the
		// n_items_will_be_added format.
		String message = String.format(format, Integer.valueOf(selectedUris.size()), loc.label);
		dialog.subtitleView.setText(message);
		// Same root-relative cut as the info screen: with root "/storage/sd/" and destination
		// "/storage/sd/docs/", this shows "/docs/".
		dialog.pathView.setText(destinationUri.getPath().substring(loc.root.getPath().length() - 1));
		dialog.setListener(new OperationResultListener(this));
		dialog.show();
	}

	final void addSelectedFiles(boolean move) {
		// destinationUri goes into the job's source field, all selected Uris are added, and the
		// flag picks MOVE or COPY. The job is queued with FileOpener, not run here.
		TransferJob operation = new TransferJob();
		operation.source = destinationUri;
		operation.getUris().addAll(selectedUris);
		if (move)
			operation.mode = TransferMode.MOVE;
		else
			operation.mode = TransferMode.COPY;
		FileOpener.getInstance().addPendingItem(operation);
		finish();
	}

	final void loadDirectory() {
		if (loading)
			return;
		loading = true;
		// Old entries are cleared and the lists redrawn before the task starts, so stale rows do
		// not show during the load.
		folderItems.clear();
		fileItems.clear();
		refreshLists();

		FolderLoadTask task = new FolderLoadTask(this);
		task.execute(new Void[0]);
	}

	final void refreshLists() {
		BaseAdapter folderAdapter = (BaseAdapter) folderList.getAdapter();
		BaseAdapter fileAdapter = (BaseAdapter) fileList.getAdapter();

		folderAdapter.notifyDataSetChanged();
		fileAdapter.notifyDataSetChanged();
	}

	final void toggleFolderList() {
		// When expanded, the folder list fills its parent, and when collapsed it wraps its
		// content.
		foldersExpanded = !foldersExpanded;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) folderList.getLayoutParams();
		if (foldersExpanded)
			params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		else
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		folderList.setLayoutParams(params);
		((BaseAdapter) folderList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_picker);
		foldersExpanded = false;

		Bundle b = getIntent().getExtras();
		destinationUri = (Uri) b.get("dstUrl");

		cancelButton = (ImageButton) findViewById(R.id.button_cancel);
		doneButton = (ImageButton) findViewById(R.id.button_done);
		tabBar = (TabBar) findViewById(R.id.tab_bar);

		cancelButton.setOnClickListener(new CancelClickListener(this));
		doneButton.setOnClickListener(new FilePickerClickListener(this));

		fileList = (ListView) findViewById(R.id.lstFiles);
		folderList = (ListView) findViewById(R.id.lstFolders);
		fileList.setDividerHeight(0);
		fileList.setCacheColorHint(Color.TRANSPARENT);
		fileList.setFadingEdgeLength(0);
		folderList.setDividerHeight(0);
		folderList.setCacheColorHint(Color.TRANSPARENT);
		folderList.setFadingEdgeLength(0);
		folderList.setBackgroundResource(R.color.grid_info);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) folderList.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		folderList.setLayoutParams(params);

		FileUtils.setButtonImage(doneButton, R.drawable.ic_check_wt, R.drawable.ic_check_dk);

		String[] tabs = {
				StorageManager.getResourceString(R.string.select_all),
				StorageManager.getResourceString(R.string.deselect_all)

		};
		tabBar.clearTabs();
		tabBar.addTabs(tabs);
		// Both tabs start checked.
		tabBar.setTabChecked(0, true);
		tabBar.setTabChecked(1, true);
		tabBar.setOnTabSelectListener(new ModeChangeListener(this));

		folderList.setAdapter(new FolderListAdapter(this));
		fileList.setAdapter(new FileListAdapter(this));
		folderList.setOnItemClickListener(new FolderItemClickListener(this));
		fileList.setOnItemClickListener(new FileItemClickListener(this));

		// Disables Done at start, since nothing is selected yet.
		updateDoneButton();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// At the top level Back is consumed by returning true. Inside a folder it goes up one
		// level and returns false.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (pathStack.size() == 0)
				return true;
			goUp();
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the app's current activity each time it resumes.
		StorageManager.getApp().setCurrentActivity(this);
	}
}
