/*
 * Searches a local folder tree or a WebDAV location for entries whose names contain a keyword,
 * lists the matches, and lets the user open, share, copy or delete them. onCreate reads the
 * location and keyword from the intent extras and starts FileListAdapter.load. load walks or lists
 * the tree on a worker thread, filters and sorts the entries, and posts the result to the
 * adapter's handler, which updates the list on the main thread. Tapping a row hands the entry to a
 * viewer, player, intent or FileHandle according to its file type. The row's edit button overlays
 * an action panel beside that row, and while the panel is attached lockingFileList sends list
 * touches to onTouchEvent, where a quick tap outside the panel closes it.
 */
package com.beltevia.mobilelite.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.FileItem;
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Setting.FileType;
import com.beltevia.mobilelite.file.FileHandle.OpenType;
import com.beltevia.mobilelite.media.MediaCenter;
import com.beltevia.mobilelite.media.MediaMetadata;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.photo.PhotoActivity;
import com.beltevia.mobilelite.webdav.WebDAVClient;
import com.beltevia.mobilelite.webview.WebViewActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileSearchActivity extends Activity {
	private static final String TAG = "FileSearchActivity";
	private static final int ACTIVITY_RESULT_BACKTOSEARCHRESULT = 4;
	/**
	 * When an activity started from this screen finishes with this result code, onActivityResult
	 * closes this screen as well and passes RESULT_CANCELED and the returned data on to its own
	 * caller.
	 */
	private static final int ACTIVITY_RESULT_CLOSE = 8;

	ProgressBar loading_indicator;
	ListView lstFiles;
	private TextView label_title;
	private Button button_close;

	private FileListAdapter adapter;

	/**
	 * The location being searched, read from the "url" extra. Its scheme ("webdav" or "file")
	 * decides how the worker lists entries, and Setting.urlWithFullPath joins it with each item's
	 * name to address that entry.
	 */
	Uri url;
	private String keyword;

	// for file editing
	private RelativeLayout panel_edit;
	/**
	 * True only while the edit panel is attached. The list's touch listener then sends events to
	 * onTouchEvent instead of the list, and hideOverlayViews sets it back to false.
	 */
	private boolean lockingFileList;

	// re-layouts the edit panel when the content view changes size
	private Rect contentRect;
	/**
	 * Only changes in width or height count, so a move alone does not relayout the panel.
	 * contentRect starts empty, so the first layout pass always differs and calls layoutPanelEdit,
	 * which does nothing while the panel is detached.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			FileSearchActivity activity = FileSearchActivity.this;
			View v = activity.findViewById(R.id.content_view);

			Rect r = activity.contentRect;
			Rect rr = new Rect();
			v.getGlobalVisibleRect(rr);

			int w1 = r.right - r.left;
			int h1 = r.bottom - r.top;
			int w2 = rr.right - rr.left;
			int h2 = rr.bottom - rr.top;

			if (w2 != w1 || h2 != h1) {
				activity.contentRect = rr;
				activity.layoutPanelEdit();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_file_search);

		lockingFileList = false;

		label_title = (TextView) findViewById(R.id.label_title);
		button_close = (Button) findViewById(R.id.button_close);
		loading_indicator = (ProgressBar) findViewById(R.id.loading_indicator);
		lstFiles = (ListView) findViewById(R.id.lstFiles);

		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		url = (Uri) bundle.get("url");
		keyword = bundle.getString("keyword");

		// Without both extras the screen keeps its default title and gets no adapter or item
		// listener, although the close button wired above still works.
		if (url == null || keyword == null) {
			return;
		}

		label_title.setText("Search Results for " + keyword);
		adapter = new FileListAdapter(this);
		lstFiles.setAdapter(adapter);
		lstFiles.setOnItemClickListener(onItemClickListener);

		// The listener consumes every event by returning true and forwards it by hand. Normally
		// the list gets the event so it can scroll and handle taps. While the panel locks the
		// list, the activity's onTouchEvent gets it instead.
		lstFiles.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!lockingFileList) {
					lstFiles.onTouchEvent(event);
				} else {
					onTouchEvent(event);
				}
				return true;
			}
		});

		// This call must come after the views above are found, because load casts the adapter's
		// context back to this activity and uses loading_indicator and lstFiles immediately.
		adapter.load(keyword);
		// contentRect must exist before the first layout pass, because onGlobalLayout reads its
		// bounds.
		contentRect = new Rect();
		final View view = this.findViewById(R.id.content_view);
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(globalLayoutListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler checks lstFiles before it touches items or views, so clearing it makes a
		// reload that arrives after destruction do nothing.
		this.lstFiles = null;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// FileListAdapter

	protected static class FileListAdapter extends BaseAdapter {

		/**
		 * Caches a row's child views in the row tag so getView can rebind without lookups.
		 * subtitle stays null for folder rows built from list_item_normal, and getView uses that
		 * to tell the two row layouts apart.
		 */
		static class FileSearchCellHolder {
			ImageView icon;
			TextView title;
			TextView subtitle;
			ImageView action;
		}

		/**
		 * Codes that the worker threads post to handler. Each code is tested in its own if block,
		 * so a message runs only the branch matching its code.
		 */
		private static final int MSG_RELOAD_DATA = 1;
		private static final int MSG_CONNECTION_ERROR = 2;
		private static final int MSG_PARSE_ERROR = 3;
		private static final int MSG_FAILED_TO_CREATE_FOLDER = 4;
		private static final int MSG_FAILED_TO_DELETE_FILE = 5;

		/**
		 * The entries shown by the adapter. Positions in this list are the values stored in each
		 * row's action tag and in the panel tag.
		 */
		List<FileItem> items;
		LayoutInflater inflater;
		Context mContext;
		/**
		 * Set while a worker search runs so that load returns early. The worker clears it when it
		 * finishes or when a WebDAV error stops it.
		 */
		boolean loading;
		/**
		 * The lower-cased search term. The worker reads this field when it filters, not when it
		 * starts.
		 */
		String keyword;

		/**
		 * The adapter is built in onCreate, so this handler is tied to the main thread, where it
		 * may replace items and touch views.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == MSG_RELOAD_DATA) {
					FileSearchActivity activity = (FileSearchActivity) mContext;
					if (activity.lstFiles != null) {
						// A reload with a null obj keeps the current items; it only refreshes the
						// rows and hides the spinner.
						if (msg.obj != null) {
							items.clear();
							items.addAll((List<FileItem>) msg.obj);
						}
						notifyDataSetChanged();
						activity.loading_indicator.setVisibility(View.GONE);
					}
				}

				if (msg.what == MSG_CONNECTION_ERROR) {

					FileSearchActivity c = (FileSearchActivity) mContext;
					Uri url = c.url;
					// Looks up the saved WebDAV server for the searched location so that its title
					// can be added to the error text.
					ServerItem s = Setting.sharedInstance().getWebDAVItem(url);
					String title = mContext.getResources().getString(
							R.string.dav_connection_error)
							+ s.getTitle();
					String ok = mContext.getResources().getString(
							R.string.dialog_button_ok);

					// This dialog is built with the activity context. OK
					// finishes the search screen.
					final Context context_ = mContext;
					Dialog dlg = null;
					dlg = new AlertDialog.Builder(context_).setIcon(
							R.drawable.alert_dialog_icon).setTitle(title)
							.setPositiveButton(ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											c.finish();
										}
									}).create();
					dlg.show();
				}

				// Same as the connection-error dialog, except that the title gives no server name;
				// OK also finishes the screen.
				if (msg.what == MSG_PARSE_ERROR) {
					String ok = mContext.getResources().getString(
							R.string.dialog_button_ok);

					Dialog dlg = null;
					dlg = new AlertDialog.Builder(mContext).setIcon(
							R.drawable.alert_dialog_icon).setTitle(
							R.string.dav_parse_error).setPositiveButton(ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									FileSearchActivity c = (FileSearchActivity) mContext;
									c.finish();
								}
							}).create();
					dlg.show();
				}

				// This dialog and the delete-failure one below have only a title and no buttons,
				// and they leave the search screen open.
				if (msg.what == MSG_FAILED_TO_CREATE_FOLDER) {
					String ok = mContext.getResources().getString(
							R.string.dialog_button_ok);

					Dialog dlg = null;
					dlg = new AlertDialog.Builder(mContext).setIcon(
							R.drawable.alert_dialog_icon).setTitle(
							R.string.failedToCreateFolder).create();
					dlg.show();
				}

				// Posted by deleteFile's worker when the removal does not succeed; the list stays
				// as it was.
				if (msg.what == MSG_FAILED_TO_DELETE_FILE) {
					String ok = mContext.getResources().getString(
							R.string.dialog_button_ok);

					Dialog dlg = null;
					dlg = new AlertDialog.Builder(mContext).setIcon(
							R.drawable.alert_dialog_icon).setTitle(
							R.string.failedToDeleteFile).create();
					dlg.show();
				}
			}
		};

		public FileListAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
			mContext = context;
			items = new ArrayList<FileItem>();
			loading = false;
		}

		/**
		 * The keyword is stored before the loading check, so a call during a running search still
		 * changes the term that worker will filter with. Otherwise the spinner is shown and the
		 * list is emptied before the worker starts.
		 */
		public void load(final String aKeyword) {

			keyword = aKeyword.toLowerCase();

			if (loading) {
				return;
			}

			FileSearchActivity activity = (FileSearchActivity) mContext;

			activity.loading_indicator.setVisibility(View.VISIBLE);
			loading = true;
			items.clear();
			notifyDataSetChanged();
			activity.lstFiles.forceLayout();

			// Listing over the network or disk runs off the main thread, and the worker reaches
			// the views only through handler messages.
			new Thread(new Runnable() {

				private void removeReservedFiles(List<FileItem> files) {

				}

				// Adds an entry for each child of path whose name does not start with "."; those
				// hidden children and their subtrees are skipped. With includeSubPath set it
				// recurses into folders and stores each name relative to rootPath: root
				// "/sdcard/Docs" and child "/sdcard/Docs/a/b.txt" give "/a/b.txt". listFiles
				// returns null for an unreadable path or a non-folder, which ends that branch.
				private void recursivePath(String path, String rootPath,
						List<FileItem> files, boolean includeSubPath) {
					File f = new File(path);
					File[] contents = f.listFiles();

					if (contents == null)
						return;

					for (File c : contents) {

						String name = c.getName();

						if (name.startsWith(".")) {
							continue;
						}

						if (includeSubPath) {
							name = c.getPath();
							name = name
									.substring(rootPath.length(), name.length());
						}

						FileItem fileItem = new FileItem();
						fileItem.setDirectory(c.isDirectory());
						fileItem.setSize(c.length());
						fileItem.setModifiedDate(new Date(c.lastModified()));
						fileItem.setName(name);
						files.add(fileItem);

						if (includeSubPath && c.isDirectory()) {
							recursivePath(c.getAbsolutePath(), rootPath, files,
									includeSubPath);
						}
					}
				}

				@Override
				public void run() {
					FileSearchActivity c = (FileSearchActivity) mContext;
					Uri url = c.url;

					Log.d(TAG, "start to load files ...");

					List<FileItem> files = new ArrayList<FileItem>();

					// Any WebDAV error other than None ends the worker with loading cleared and no
					// reload posted. Connection and parse errors each post their own dialog first.
					if (url.getScheme().equals("webdav")) {
						WebDAVClient client = new WebDAVClient();
						client.listDir(url, files, true);

						if (client.error == WebDAVClient.WebDAVError.ConnectionError) {
							handler.sendEmptyMessage(MSG_CONNECTION_ERROR);
						}

						if (client.error == WebDAVClient.WebDAVError.ParseError) {
							handler.sendEmptyMessage(MSG_PARSE_ERROR);
						}

						if (client.error != WebDAVClient.WebDAVError.None) {
							loading = false;
							return;
						}

						removeReservedFiles(files);
					}

					// An exception while walking the local tree is printed, and the worker goes on
					// with the entries gathered so far.
					if (url.getScheme().equals("file")) {
						try {
							recursivePath(url.getPath(), url.getPath(), files,
									true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					List<FileItem> temp = new ArrayList<FileItem>();

					// filter keyword
					for (int i = 0; i < files.size(); i++) {
						FileItem item = files.get(i);
						// Only Setting.getLastPathComponent of each name is matched, lower-cased,
						// as a substring of the lower-cased keyword, so case does not matter.
						// indexOf returns -1 when there is no match.
						final String name = Setting
								.getLastPathComponent(item.getName())
								.toLowerCase();
						if (name.indexOf(keyword) > -1) {
							temp.add(item);
						}
					}

					// The matches are put back into files itself, and that same list object is
					// sent in the reload message.
					files.clear();
					files.addAll(temp);
					temp.clear();

					Collections.sort(files);

					// The reload message hands the results to the main thread, which swaps them
					// into items. It is posted before loading is cleared, so a load() call in
					// between still returns without searching.
					Message msg = new Message();
					msg.what = MSG_RELOAD_DATA;
					msg.obj = files;
					handler.sendMessage(msg);

					Log.d(TAG, "finish to load files");

					loading = false;
				}
			}).start();
		}

		/**
		 * Uses binary units with strictly greater thresholds and "#.##", which drops trailing
		 * zeros. 1536 gives "1.5 KB", exactly 1024 gives "1024 B", 1048576 gives "1024 KB", and
		 * 2147483648 gives "2 GB". The decimal separator follows the default locale.
		 */
		private String getFileSizeText(long fileSize) {
			String text_fileSize = "";
			double d = 0;

			if (fileSize > 1073741824L) {
				d = fileSize / 1073741824.0;
				text_fileSize = String.valueOf(new DecimalFormat("#.##")
						.format(d));
				text_fileSize += " GB";
			} else if (fileSize > 1048576L) {
				d = fileSize / 1048576.0;
				text_fileSize = String.valueOf(new DecimalFormat("#.##")
						.format(d));
				text_fileSize += " MB";
			} else if (fileSize > 1024) {
				d = fileSize / 1024.0;
				text_fileSize = String.valueOf(new DecimalFormat("#.##")
						.format(d));
				text_fileSize += " KB";
			} else {
				text_fileSize = String.valueOf(fileSize);
				text_fileSize += " B";
			}

			return text_fileSize;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public List<FileItem> getItems() {
			return items;
		}

		@Override
		public FileItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; callers work with positions instead.
			return 0;
		}

		/**
		 * A recycled row is reused only if it has the right shape: folders need list_item_normal,
		 * whose holder has no subtitle, and files need list_item_subtitle. A row of the other
		 * shape is replaced by a fresh inflation, and the first inflation always uses the subtitle
		 * layout.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FileSearchActivity activity = (FileSearchActivity) mContext;
			FileItem item = items.get(position);
			FileSearchCellHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_subtitle,
						null);
				convertView.setMinimumHeight(56);
				holder = new FileSearchCellHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.list_item_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.list_item_subtitle);
				holder.action = (ImageView) convertView
						.findViewById(R.id.list_item_edit);
				convertView.setTag(holder);
			} else {
				holder = (FileSearchCellHolder) convertView.getTag();
			}

			if (item.isDirectory()) {
				if (holder.subtitle != null) {
					convertView = inflater.inflate(R.layout.list_item_normal,
							null);
					convertView.setMinimumHeight(56);
					holder = new FileSearchCellHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.list_item_icon);
					holder.title = (TextView) convertView
							.findViewById(R.id.list_item_title);
					holder.action = (ImageView) convertView
							.findViewById(R.id.list_item_edit);
					convertView.setTag(holder);
				}
			} else {
				if (holder.subtitle == null) {

					convertView = inflater.inflate(
							R.layout.list_item_subtitle, null);
					convertView.setMinimumHeight(56);
					holder = new FileSearchCellHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.list_item_icon);
					holder.title = (TextView) convertView
							.findViewById(R.id.list_item_title);
					holder.subtitle = (TextView) convertView
							.findViewById(R.id.list_item_subtitle);
					holder.action = (ImageView) convertView
							.findViewById(R.id.list_item_edit);
					convertView.setTag(holder);
				}
			}

			holder.title.setText(Setting.getLastPathComponent(item.getName()));
			holder.action.setVisibility(View.VISIBLE);
			// The position is written into the tag on every bind because recycled rows move
			// between positions. onEdit, showEditPanel and layoutPanelEdit read the row's position
			// back from this tag.
			holder.action.setTag(position);

			// click on edit for file
			holder.action.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FileListAdapter adapter = FileListAdapter.this;
					FileSearchActivity activity = (FileSearchActivity) adapter.mContext;
					activity.onEdit(Integer.valueOf(v.getTag().toString()));
				}
			});

			// display icons.
			if (item.isDirectory()) {
				holder.icon.setImageResource(R.drawable.folder);
			} else {
				FileType ft = Setting.detectFileType(item.getName());

				if (ft == FileType.Picture || ft == FileType.Picture_Ex) {
					holder.icon.setImageResource(R.drawable.photo);
				} else if (ft == FileType.Audio || ft == FileType.Audio_Ex) {
					holder.icon.setImageResource(R.drawable.music);
				} else if (ft == FileType.Video || ft == FileType.Video_Ex) {
					holder.icon.setImageResource(R.drawable.video);
				} else {
					holder.icon.setImageResource(R.drawable.document);
				}

				String text_fileSize = getFileSizeText(item.getSize());
				String subtitle = text_fileSize;

				// Metadata is fetched only for plain Audio, Video and Picture, not the _Ex kinds.
				// Only pictures with a positive width get their size added, for example "2.4 MB,
				// 1024×768".
				if (ft == FileType.Audio || ft == FileType.Video
						|| ft == FileType.Picture) {
					final Uri ur = Setting.urlWithFullPath(activity.url, item);
					final MediaCenter mc = MediaCenter.instance();
					final MediaMetadata md = mc.metadataForURL(ur);

					if (ft == FileType.Picture && md.getWidth() > 0) {
						subtitle += ", " + md.getWidth() + "×"
								+ md.getHeight();
					}
				}

				holder.subtitle.setText(subtitle);
			}// else

			return convertView;
		}

	}// FileListAdapter

	/**
	 * Chooses what a tap does from the entry's type. Folders open FileSearchExplorerActivity at
	 * the entry's full URL, and the viewer types build an intent that is started at the end. Audio
	 * and the FileHandle types act directly and leave intent null.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			FileSearchActivity activity = FileSearchActivity.this;
			FileItem item = activity.adapter.items.get(position);
			Uri newUrl = Setting.urlWithFullPath(activity.url, item);
			Intent intent = null;

			if (item.isDirectory()) {
				intent = new Intent();
				intent.setClass(activity, FileSearchExplorerActivity.class);
				intent.putExtra("url", newUrl);
			} else {
				FileType fileType = Setting.detectFileType(newUrl);
				FileType ext = null;
				int c = 0;
				int index = 0;
				FileItem fitem;

				// The list holds only Picture files, in list order. c counts the pictures seen so
				// far, so index is the tapped file's place among them: for rows [folder, a.jpg,
				// b.mp3, c.jpg], tapping row 3 gives index 1.
				if (fileType == FileType.Picture) {
					// only passing photos to the photo viewer
					ArrayList<Uri> items = new ArrayList<Uri>();

					for (int i = 0; i < activity.adapter.items.size(); i++) {
						fitem = activity.adapter.items.get(i);

						if (fitem.isDirectory())
							continue;
						ext = Setting.detectFileType(fitem.getName());

						if (ext == FileType.Picture) {
							items.add(Setting.urlWithFullPath(activity.url,
									fitem));

							if (i == position) {
								index = c;
							}

							c++;
						}
					}

					intent = new Intent();
					intent.setClass(activity, PhotoActivity.class);
					// The photo list travels through the shared Setting instance; only the start
					// index goes in the intent.
					Setting.sharedInstance().setPhotoItems(items);
					intent.putExtra("index", index);
				}

				// Audio uses the same selection, but playback goes straight to the shared
				// AudioPlayer and nothing is launched.
				if (fileType == FileType.Audio) {
					ArrayList<Uri> items = new ArrayList<Uri>();

					for (int i = 0; i < activity.adapter.items.size(); i++) {
						fitem = activity.adapter.items.get(i);

						if (fitem.isDirectory())
							continue;
						ext = Setting.detectFileType(fitem.getName());

						if (ext == FileType.Audio) {
							items.add(Setting.urlWithFullPath(activity.url,
									fitem));

							if (i == position) {
								index = c;
							}

							c++;
						}
					}

					// only passing audios to the audio player
					AudioPlayer player = AudioPlayer.getInstance();
					player.playList(items, index);
				}

				if (fileType == FileType.Video) {
					// -(long) Integer.MIN_VALUE is 2147483648, or 2^31. The cast to long before
					// negating keeps the value from wrapping back to MIN_VALUE. Files below that
					// size open straight away.
					if (item.getSize() < -(long) Integer.MIN_VALUE) {
						// > 2GB is not supported by default!
						AudioPlayer.getInstance().stop();
						String url = Setting.sharedInstance().getEncodedURL(
								newUrl);
						Uri myUri = Uri.parse(url);
						intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0);
						intent.putExtra("configchange", 0);
						intent.setDataAndType(myUri, "video/*");
					} else {
						final Uri movieUrl = newUrl;

						if (Setting.sharedInstance().isNoVideoSizeWarning()) {
							AudioPlayer.getInstance().stop();
							String str_url = Setting.sharedInstance()
									.getEncodedURL(movieUrl);
							Uri myUri = Uri.parse(str_url);
							intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("oneshot", 0);
							intent.putExtra("configchange", 0);
							intent.setDataAndType(myUri, "video/*");
						} else {
							// OK plays the video this once. The negative button first saves the
							// no-warning setting with Setting.Save, so later large videos skip
							// this dialog. Both buttons start the player themselves and show a
							// toast if no activity can start it.
							Dialog alertDialog = new AlertDialog.Builder(
									activity)
									.setIcon(R.drawable.alert_dialog_icon)
									.setTitle(R.string.attention)
									.setMessage(R.string.video_size_gt_2gb)
									.setPositiveButton(
											R.string.dialog_button_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													AudioPlayer.getInstance()
															.stop();

													String url = Setting
															.sharedInstance()
															.getEncodedURL(
																	movieUrl);
													Uri myUri = Uri.parse(url);
													Intent in = new Intent(
															Intent.ACTION_VIEW);
													in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													in.putExtra("oneshot", 0);
													in.putExtra("configchange",
															0);
													in.setDataAndType(myUri,
															"video/*");

													try {
														startActivity(in);
													} catch (Exception ex) {
														Toast.makeText(FileSearchActivity.this, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
													}
												}
											})
									.setNegativeButton(
											R.string.dialog_button_no_warning,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Setting.sharedInstance()
															.setNoVideoSizeWarning(
																	true);
													Setting.Save();

													AudioPlayer.getInstance()
															.stop();

													String url = Setting
															.sharedInstance()
															.getEncodedURL(
																	movieUrl);
													Uri myUri = Uri.parse(url);
													Intent in = new Intent(
															Intent.ACTION_VIEW);
													in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													in.putExtra("oneshot", 0);
													in.putExtra("configchange",
															0);
													in.setDataAndType(myUri,
															"video/*");

													try {
														startActivity(in);
													} catch (Exception ex) {
														Toast.makeText(FileSearchActivity.this, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
													}
												}
											}).create();

							alertDialog.show();
						}
					}
				}

				if (fileType == FileType.Html || fileType == FileType.Text) {
					intent = new Intent();
					intent.setClass(activity, WebViewActivity.class);
					// Text and HTML files open in the web view with the location converted by
					// getWebDAVUri.
					Uri url = Setting.sharedInstance().getWebDAVUri(newUrl);
					intent.putExtra("url", url);
				}

				if (fileType == FileType.Excel || fileType == FileType.Word
						|| fileType == FileType.PowerPoint
						|| fileType == FileType.PDF || fileType == FileType.Zip
						|| fileType == FileType.Apk) {

					// Office, PDF, archive and APK files go to FileHandle along with their size;
					// intent stays null here.
					FileHandle.sharedInstance().openFile(newUrl, activity,
							item.getSize(), FileHandle.OpenType.Open);
				}
			}

			if (intent != null) {
				try {
					// The activity is started for a result so that onActivityResult can see
					// ACTIVITY_RESULT_CLOSE; the request code 0 is never checked.
					activity.startActivityForResult(intent, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * A canceled result is ignored, ACTIVITY_RESULT_CLOSE closes this screen as well, and any
	 * other result leaves it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		if (resultCode == ACTIVITY_RESULT_CLOSE) {
			setResult(Activity.RESULT_CANCELED, data);
			finish();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// File Edit

	final void onEdit(int position) {
		// Works as a toggle: tapping any row's edit button while the panel is attached closes the
		// panel, and otherwise opens it for that position.
		if (panel_edit != null && panel_edit.getParent() != null) {
			hideOverlayViews();
		} else {
			showEditPanel(position);
		}
	}

	/**
	 * Detaches the panel only when it is attached, but always unlocks the list. The panel object
	 * and its tag are kept, and the action handlers depend on that because they call this method
	 * before reading the tag.
	 */
	private void hideOverlayViews() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.content_view);

		if (panel_edit != null && panel_edit.getParent() != null) {
			rl.removeView(panel_edit);
		}

		lockingFileList = false;
	}

	private void showEditPanel(int position) {
		hideOverlayViews();

		// The panel is inflated once and reused for every row.
		if (panel_edit == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			panel_edit = (RelativeLayout) inflater.inflate(
					R.layout.view_panel_edit_file, null);
		}

		if (panel_edit.getParent() == null) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.content_view);
			View target = null;

			// Looks through the visible child rows for the one whose action tag equals position;
			// getChildAt returns null past the visible rows. If the row is not on screen the
			// method returns early, leaving the panel detached and the list unlocked.
			for (int i = 0; i < adapter.items.size(); i++) {
				View cell = lstFiles.getChildAt(i);

				if (cell == null) {
					continue;
				}

				View e = cell.findViewById(R.id.list_item_edit);
				if (e == null) {
					continue;
				}

				int p = Integer.valueOf(e.getTag().toString());
				if (p == position) {
					target = cell;
					break;
				}
			}

			if (target == null) {
				return;
			}

			Rect rc = new Rect();
			Rect rowRect = new Rect();

			rl.getGlobalVisibleRect(rc);
			// y starts one row height below the row's screen bottom. If that passes the content
			// bottom, y becomes the row's top, so the panel sits above the row. Example: content
			// 100..1000 and row 300..400 give h 100, y 500 and margin 300, so the panel's top is
			// at 400, just below the row. For a row at 850..950, y becomes 850 and the margin 650,
			// so the panel's top is at 750.
			target.getDrawingRect(rowRect);
			int h = rowRect.bottom - rowRect.top;
			target.getGlobalVisibleRect(rowRect);
			int y = rowRect.bottom + h;

			// not enough space?
			if (y > rc.bottom) {
				y = rowRect.top;
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					Setting.getScreenPixel(56));

			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(0, y - h - rc.top, 0, 0);

			rl.addView(panel_edit, lp);
			// The tag keeps the row position for layoutPanelEdit and for the action handlers.
			panel_edit.setTag(Integer.valueOf(position));
			lockingFileList = true;
		}// if

		FileItem item = adapter.items.get(position);
		// The share entries are shown only for Picture files that are not folders, and Send only
		// for files; Copy and Delete are always offered. The listeners are bound again on every
		// call.
		boolean allowFacebook = Setting.detectFileType(item.getName()) == FileType.Picture;
		boolean isDirectory = item.isDirectory();

		if (isDirectory) {
			allowFacebook = false;
		}

		View v = panel_edit.findViewById(R.id.rl_facebook);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				postToFacebook();
			}
		});

		v = panel_edit.findViewById(R.id.tab_facebook);

		if (allowFacebook) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.INVISIBLE);
		}

		v = panel_edit.findViewById(R.id.rl_tweet);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tweet();
			}
		});

		v = panel_edit.findViewById(R.id.tab_tweet);

		if (allowFacebook) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.INVISIBLE);
		}

		v = panel_edit.findViewById(R.id.rl_send);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFile();
			}
		});

		v = panel_edit.findViewById(R.id.tab_send);

		if (!isDirectory) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.INVISIBLE);
		}

		v = panel_edit.findViewById(R.id.rl_copy);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyFileTo();
			}
		});

		v = panel_edit.findViewById(R.id.rl_delete);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFile();
			}
		});
	}

	/**
	 * Repeats showEditPanel's placement for the row stored in the panel tag after the content size
	 * changes. If that row is no longer among the visible children, the panel is closed instead.
	 */
	private void layoutPanelEdit() {
		if (panel_edit != null && panel_edit.getParent() != null) {
			int index = Integer.valueOf(panel_edit.getTag().toString());
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.content_view);

			View target = null;
			for (int i = 0; i < adapter.items.size(); i++) {
				View cell = lstFiles.getChildAt(i);

				if (cell == null) {
					continue;
				}

				View e = cell.findViewById(R.id.list_item_edit);
				if (e == null) {
					continue;
				}

				int p = Integer.valueOf(e.getTag().toString());
				if (p == index) {
					target = cell;
					break;
				}
			}

			if (target == null) {
				hideOverlayViews();
				return;
			}

			Rect rc = new Rect();
			Rect rowRect = new Rect();

			rl.getGlobalVisibleRect(rc);
			target.getDrawingRect(rowRect);
			int h = rowRect.bottom - rowRect.top;
			target.getGlobalVisibleRect(rowRect);
			int y = rowRect.bottom + h;

			if (y > rc.bottom) {
				y = rowRect.top;
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					Setting.getScreenPixel(56));

			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.setMargins(0, y - h - rc.top, 0, 0);
			panel_edit.setLayoutParams(lp);
		}
	}

	/**
	 * Each panel action closes the panel but keeps its tag, turns the stored position into a full
	 * URL, and hands that URL to FileHandle. The share actions pass a size of 0 with their
	 * OpenType.
	 */
	private void postToFacebook() {
		hideOverlayViews();

		if (panel_edit.getTag() != null) {
			int index = Integer.valueOf(panel_edit.getTag().toString());
			FileListAdapter adapter = FileSearchActivity.this.adapter;
			FileItem item = adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);

			FileHandle fh = FileHandle.sharedInstance();
			fh.openFile(uri, this, 0, OpenType.Facebook);
		}
	}

	private void tweet() {
		hideOverlayViews();

		if (panel_edit.getTag() != null) {
			int index = Integer.valueOf(panel_edit.getTag().toString());
			FileListAdapter adapter = FileSearchActivity.this.adapter;
			FileItem item = adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);

			FileHandle fh = FileHandle.sharedInstance();
			fh.openFile(uri, this, 0, OpenType.Tweet);
		}
	}

	private void sendFile() {
		hideOverlayViews();

		if (panel_edit.getTag() != null) {
			int index = Integer.valueOf(panel_edit.getTag().toString());
			FileListAdapter adapter = FileSearchActivity.this.adapter;
			FileItem item = adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);

			FileHandle fh = FileHandle.sharedInstance();
			fh.openFile(uri, this, 0, OpenType.Email);
		}
	}

	private void copyFileTo() {
		hideOverlayViews();

		if (panel_edit.getTag() != null) {
			int index = Integer.valueOf(panel_edit.getTag().toString());
			FileListAdapter adapter = FileSearchActivity.this.adapter;
			FileItem item = adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);
			FileHandle fh = FileHandle.sharedInstance();
			fh.transferFile(uri, this);
		}
	}

	/**
	 * Asks for confirmation first. Only Yes starts the removal, which runs on a worker thread and
	 * reports back through the adapter's handler.
	 */
	private void deleteFile() {
		hideOverlayViews();

		if (panel_edit.getTag() != null) {
			final int index = Integer.valueOf(panel_edit.getTag().toString());
			FileItem item = adapter.items.get(index);
			Uri uri = Setting.urlWithFullPath(url, item);
			final Uri finalUri = uri;

			Dialog dlg = null;
			dlg = new AlertDialog.Builder(this).setIcon(
					R.drawable.alert_dialog_icon).setTitle(R.string.tip)
					.setMessage(R.string.confirmdeletion).setPositiveButton(
							R.string.dialog_button_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									new Thread(new Runnable() {
										// Deletes a folder's contents depth-first before the
										// folder itself and stops at the first failure. A null
										// listing counts as empty.
										private boolean delete(File fd) {
											if (fd.isDirectory()) {
												String[] ss = fd.list();
												if (ss != null) {
													for (String c : ss) {
														if (!delete(new File(fd
																.getAbsolutePath()
																+ "/" + c))) {
															return false;
														}
													}
												}

											}

											return fd.delete();
										}

										@Override
										public void run() {
											boolean result = false;

											try {
												// Here the scheme is compared ignoring case, and any
												// scheme other than webdav is treated as a local
												// path.
												if (finalUri.getScheme()
														.equalsIgnoreCase(
																"webdav")) {
													WebDAVClient client = new WebDAVClient();
													result = client
															.delete(finalUri);
												} else {
													File fd = new File(finalUri
															.getPath());
													result = delete(fd);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											if (result) {
												// On success the worker posts a copy of items
												// without the deleted position, so the list shrinks
												// without a new search: [a, b, c] with index 1
												// becomes [a, c]. Later rows shift down by one, and
												// getView writes their new positions into the tags.
												List<FileItem> rest = new ArrayList<FileItem>(adapter.items);
												rest.remove(index);
												adapter.handler.obtainMessage(
														FileListAdapter.MSG_RELOAD_DATA, rest).sendToTarget();
											} else {
												adapter.handler
														.sendEmptyMessage(FileListAdapter.MSG_FAILED_TO_DELETE_FILE);
											}

										}
									}).start();
								}
							}).setNegativeButton(R.string.dialog_button_no,
							null).create();

			dlg.show();
		}
	}

	/**
	 * Only an ACTION_UP within 500 ms of the press counts as a tap. The panel closes only when it
	 * has a visible area and the tap falls outside it, so an empty rect (no panel, or nothing
	 * visible) leaves it alone. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long diff = SystemClock.uptimeMillis() - event.getDownTime();

		if (diff < 500) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.d(TAG, "onTouchEvent: " + diff);
				final int x = (int) event.getRawX();
				final int y = (int) event.getRawY();
				Rect rc = new Rect();

				if (panel_edit != null) {
					panel_edit.getGlobalVisibleRect(rc);
				}

				if (rc.width() > 0 && !rc.contains(x, y)) {
					hideOverlayViews();
				}
			}
		}

		return true;
	}

	/**
	 * Back closes an open panel first and finishes the screen otherwise, then returns false. Every
	 * other key returns true without reaching the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean goon = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (panel_edit != null && panel_edit.getParent() != null) {
				hideOverlayViews();
			} else {
				finish();
			}
			goon = false;
		}
		return goon;
	}
}
