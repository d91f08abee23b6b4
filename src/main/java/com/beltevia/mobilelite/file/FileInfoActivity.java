/*
 * Shows details of one file or folder whose Uri arrives in the "url" intent extra, and offers
 * copy, share, delete and rename actions on it. onCreate picks a directory or file layout by
 * whether the Uri ends in "/" and wires the buttons. It then empties the labels through
 * populateViews while fileInfo is still null, and starts a FileInfoLoadTask. Copy, share and
 * delete go through the shared FileOpener instance, and onDone closes the screen.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;

import java.text.SimpleDateFormat;

public class FileInfoActivity extends ActionBarActivity implements DoneCallback {
	private TextView nameLabel;
	private TextView sizeLabel;
	private TextView typeLabel;
	private TextView createdLabel;
	private TextView modifiedLabel;
	private TextView locationLabel;
	private TextView pathLabel;

	private View nameRow;
	Uri fileUri;
	FileEntry fileInfo;

	/**
	 * Fills the labels from fileInfo and fileUri, and with no fileInfo empties them all. Size and
	 * type labels are null-checked because findViewById returns null when the inflated layout
	 * lacks those views.
	 */
	final void populateViews() {
		if (fileInfo == null) {
			nameLabel.setText("");
			createdLabel.setText("");
			modifiedLabel.setText("");
			locationLabel.setText("");
			pathLabel.setText("");
			if (sizeLabel != null)
				sizeLabel.setText("");
			if (typeLabel != null)
				typeLabel.setText("");
		} else {
			nameLabel.setText(fileInfo.name);
			SimpleDateFormat databaseDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");

			// The created label is filled from the accessed time, and a missing date leaves the
			// label empty instead of reaching format.
			if (fileInfo.accessed != null)
				createdLabel.setText(databaseDateFormat.format(fileInfo.accessed));
			else
				createdLabel.setText("");
			if (fileInfo.modified != null)
				modifiedLabel.setText(databaseDateFormat.format(fileInfo.modified));
			else
				modifiedLabel.setText("");

			// Without a matching storage location the full Uri path is shown and the location
			// label keeps whatever text it already had.
			StorageLocation loc = StorageManager.findLocationForUri(fileUri);
			if (loc != null) {
				locationLabel.setText(loc.label);
				// Show the path relative to the storage root
				String rootPath = loc.root.getPath();
				String path = this.fileUri.getPath();
				// Cutting at root length minus one keeps the root's last character. With root
				// "/storage/sd/" (12 chars) and path "/storage/sd/docs/a.txt", the label reads
				// "/docs/a.txt".
				pathLabel.setText(path.substring(rootPath.length() - 1));
			} else
				pathLabel.setText(this.fileUri.getPath());

			// Size and type are filled only for non-directories, and for a directory they stay as
			// they were.
			if (fileInfo.isDirectory == false) {
				if (sizeLabel != null)
					sizeLabel.setText(FileUtils.formatSize(fileInfo.size));
				if (typeLabel != null) {
					FileType ft = StorageManager.getFileType(fileInfo.name);
					String label = "";
					// Picture, video and audio kinds share one label with their _Ex variants. Any
					// other kind shows the file's extension formatted into the ext_file string.
					switch (ft) {
					case Word:
						label = StorageManager.getResourceString(R.string.document);
						break;
					case PowerPoint:
						label = StorageManager.getResourceString(R.string.presentation);
						break;
					case Excel:
						label = StorageManager.getResourceString(R.string.spreadsheet);
						break;
					case PDF:
						label = StorageManager.getResourceString(R.string.pdf_document);
						break;
					case Zip:
						label = StorageManager.getResourceString(R.string.zip_archive);
						break;
					case Picture:
					case Picture_Ex:
						label = StorageManager.getResourceString(R.string.photo);
						break;
					case Video:
					case Video_Ex:
						label = StorageManager.getResourceString(R.string.video);
						break;
					case Audio:
					case Audio_Ex:
						label = StorageManager.getResourceString(R.string.music);
						break;
					default:
						label = String.format(StorageManager.getResourceString(R.string.ext_file),
								StorageManager.getExtension(fileInfo.name));
						break;
					}
					typeLabel.setText(label);
				}
			}
		}
	}

	final void copyFile() {
		FileOpener.getInstance().showActions(fileUri, this);
	}

	// Renames only when the new name is non-empty and differs from the current one
	final void renameFile(String newName) {
		// The current name is the Uri's last path segment, and the rename itself runs in a
		// RenameFileTask.
		String lastPathSegment = fileUri.getLastPathSegment();
		if (!TextUtils.isEmpty(newName) && !TextUtils.equals(lastPathSegment, newName)) {
			new RenameFileTask(this).execute(new String[] { newName });
		}
	}

	final void shareFile() {
		FileOpener.getInstance().showImageDialog(fileUri, this);
	}

	final void deleteFile() {
		// The observer is set before deleteFile is called, and onDone, the DoneCallback method,
		// finishes this activity.
		FileOpener.getInstance().setObserver(this);
		FileOpener.getInstance().deleteFile(fileUri, this);
	}

	@Override
	public final void onDone() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_info);

		Bundle b = getIntent().getExtras();
		fileUri = (Uri) b.get("url");

		ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
		// A trailing slash marks a directory, which gets the directory info layout, and the same
		// test later disables the share button.
		if (fileUri != null && fileUri.toString().endsWith("/"))
			sv.addView(getLayoutInflater().inflate(R.layout.list_info_directory, null));
		else
			sv.addView(getLayoutInflater().inflate(R.layout.list_info_file, null));

		ImageButton bu = (ImageButton) findViewById(R.id.button_back);
		bu.setOnClickListener(new FinishClickListener(this));
		bu = (ImageButton) findViewById(R.id.button_copy);
		FileUtils.setButtonImage(bu, R.drawable.ic_movecopy_wt, R.drawable.ic_movecopy_dk);
		bu.setOnClickListener(new InfoCopyClickListener(this));
		bu = (ImageButton) findViewById(R.id.button_share);
		FileUtils.setButtonImage(bu, R.drawable.ic_share_wt, R.drawable.ic_share_dk);
		bu.setOnClickListener(new InfoShareClickListener(this));
		if (fileUri.toString().endsWith("/"))
			bu.setEnabled(false);
		bu = (ImageButton) findViewById(R.id.button_trash);
		FileUtils.setButtonImage(bu, R.drawable.ic_delete_wt, R.drawable.ic_delete_dk);
		bu.setOnClickListener(new InfoDeleteClickListener(this));

		nameLabel = (TextView) findViewById(R.id.label_name);
		sizeLabel = (TextView) findViewById(R.id.label_file_size);
		typeLabel = (TextView) findViewById(R.id.label_file_type);
		createdLabel = (TextView) findViewById(R.id.label_date_created);
		modifiedLabel = (TextView) findViewById(R.id.label_date_modified);
		locationLabel = (TextView) findViewById(R.id.label_location);
		pathLabel = (TextView) findViewById(R.id.label_path);
		nameRow = this.findViewById(R.id.ll_name);

		nameRow.setOnClickListener(new RenameClickListener(this));

		// Called before the load task starts, so the labels begin empty.
		populateViews();
		(new FileInfoLoadTask(this)).execute(new Void[0]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the app's current activity each time it comes to the front.
		StorageManager.getApp().setCurrentActivity(this);
	}
}
