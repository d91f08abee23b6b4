/*
 * Lets the user search a keyword in a folder, a storage location or everywhere. Hits are listed as
 * file entries or as media items, depending on the category in the launch intent. Each submitted
 * keyword is queued as a SearchQuery, and a SearchTask starts only when none is already running.
 * Tapping a hit opens a viewer with every result of the same file type, and a per-row menu offers
 * FileOpener actions. After a delete, onDone drops the cached lists and runs the search again.
 */
package com.beltevia.mobilelite.file;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.media.MediaItem;
import com.beltevia.mobilelite.media.MusicActivity;
import com.beltevia.mobilelite.media.PhotoActivity;
import com.beltevia.mobilelite.media.VideoActivity;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.StorageType;
import com.beltevia.mobilelite.view.Menu;
import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.TabBar;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ActionBarActivity implements DoneCallback {
	/**
	 * Becomes true in onDestroy, which also cancels fileScanner.
	 */
	boolean destroyed = false;
	private ImageButton searchButton;
	TextView statusLabel;
	EditText searchInput;
	private ListView resultList;
	private TabBar tabBar;
	/**
	 * Set when startSearch launches a SearchTask and cleared by stopSearching; while it is true,
	 * new keywords are only queued.
	 */
	boolean searching;
	SearchResultAdapter resultAdapter;
	Uri folderUri;
	/**
	 * Queries waiting for the search task; startSearch adds to this list only while holding the
	 * list's own lock.
	 */
	List<SearchQuery> searchTasks = new ArrayList<SearchQuery>();
	/**
	 * Holds FileEntry objects when viewState is Files and MediaItem objects otherwise; openItem
	 * and handleMenuItem cast each element by that rule.
	 */
	List<Object> results = new ArrayList<Object>();
	/**
	 * Cached lists that onDone sets to null before it searches again.
	 */
	List<Object> sourceItems = null;
	List<MediaItem> mediaItems = null;
	List<Object> fileItems = null;
	List<Object> selectionItems = null;
	private Menu actionMenu;
	MediaCategory viewState;

	WebDavClient fileScanner = new WebDavClient();
	/**
	 * Index of the search range, following the tab order: this folder, location, all. Non-file
	 * views use 2, the index of the "all" tab.
	 */
	int searchScope = 0;
	/**
	 * Row whose menu was opened last, taken from the button's tag in showMenu and used by every
	 * menu action.
	 */
	int selectedIndex = 0;
	private RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.activity_search, null);
		this.setContentView(rootLayout);
		// The intent must carry "url" and "viewstate" extras, because getExtras() returns null for
		// an intent that has no extras.
		folderUri = (Uri)this.getIntent().getExtras().get("url");
		viewState = (MediaCategory)this.getIntent().getExtras().get("viewstate");
		this.findViewById(R.id.iv_back).setOnClickListener(new CloseClickListener(this));
		searchButton = (ImageButton)this.findViewById(R.id.button_search);
		searchButton.setOnClickListener(new RefreshClickListener(this));
		tabBar = (TabBar)this.findViewById(R.id.tab_bar);
		searchInput = (EditText)this.findViewById(R.id.text_input);
		resultList = (ListView)this.findViewById(R.id.listView);
		statusLabel = (TextView)this.findViewById(R.id.label_status);
		statusLabel.setVisibility(View.GONE);
        resultList.setOnItemClickListener(new SearchItemClickListener(this));
		resultAdapter = new SearchResultAdapter(this);

		resultList.setAdapter(resultAdapter);

		// Media categories hide the scope tabs and always search with scope 2.
		if (viewState != MediaCategory.Files) {
			this.findViewById(R.id.top_bar2).setVisibility(View.GONE);
			searchScope = 2;
		}
		else {
			// The second tab is named after the kind of location that holds folderUri. Any type
			// other than SD card or offline is labelled as a USB drive.
			StorageLocation location = StorageManager.findLocationForUri(folderUri);
			String title;
			switch (location.type) {
			case StorageType.SD_CARD :
				title = StorageManager.getResourceString(R.string.sd_card);
				break;
			case StorageType.OFFLINE :
				title = StorageManager.getResourceString(R.string.offline);
				break;
			default :
				title = StorageManager.getResourceString(R.string.usb_drive);
			}
			tabBar.clearTabs();
			tabBar.addTabs(new String[]{ StorageManager.getResourceString(R.string.this_folder), title, StorageManager.getResourceString(R.string.all)});
			tabBar.setTabChecked(0, true);
			tabBar.setTabChecked(1, true);
			tabBar.setTabChecked(2, true);
			tabBar.setOnTabSelectListener(new SearchSortListener(this));
		}
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
    	this.fileScanner.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registering on every resume keeps the app's current activity correct after returning
		// from a viewer, so dialogs shown elsewhere attach here.
		StorageManager.getApp().setCurrentActivity(this);
	}
	
	/**
	 * Does nothing when no menu exists or the menu is already detached, so it can be called before
	 * each new menu is shown.
	 */
	final void dismissFileActionMenu() {
		if (this.actionMenu != null && this.actionMenu.getParent() != null) {
			ViewGroup parent = (ViewGroup)actionMenu.getParent();
			parent.removeView(actionMenu);
			actionMenu = null;
		}
	}

	static void startSearch(SearchActivity activity) {
		String keyword = activity.searchInput.getText().toString();
		// An empty keyword starts nothing and queues nothing.
		if (!TextUtils.isEmpty(keyword)) {
			synchronized (activity.searchTasks) {
				// The query captures the scope at submit time, so switching tabs afterwards does
				// not change queries that are already queued.
				SearchQuery query = new SearchQuery(activity);
				query.kind = activity.searchScope;
				query.query = keyword;
				activity.searchTasks.add(query);
			}
			// start a search task unless one is already running
			if (!activity.searching) {
				activity.results.clear();
				activity.resultAdapter.notifyDataSetChanged();
				activity.statusLabel.setVisibility(View.VISIBLE);
				activity.searching = true;
				new SearchTask(activity, (byte) 0).execute(new Void[0]);
			}
		}
	}

	static void openItem(SearchActivity activity, int position) {
		String name;
		if (activity.viewState == MediaCategory.Files) {
			FileEntry entry = (FileEntry) activity.results.get(position);
			// In the file view, tapping a directory does nothing.
			if (entry.isDirectory) {
				return;
			}
			name = entry.name;
		} else {
			name = ((MediaItem) activity.results.get(position)).path;
		}
		// Builds the viewer list by walking all results, skipping directories and keeping items of
		// the tapped item's type. For example, results [a.mp3, dir, b.jpg, c.mp3] with c.mp3
		// tapped give urls [a.mp3, c.mp3] and index 1. If two names match, the later one sets the
		// index.
		ArrayList<Uri> urls = new ArrayList<Uri>();
		FileType type = StorageManager.getFileType(name);
		int count = 0;
		int index = 0;
		for (Object item : activity.results) {
			String itemName;
			if (activity.viewState == MediaCategory.Files) {
				FileEntry entry = (FileEntry) item;
				if (entry.isDirectory) {
					continue;
				}
				itemName = entry.name;
			} else {
				itemName = ((MediaItem) item).path;
			}
			// only items of the same type as the selected one are passed to the viewer
			if (type == StorageManager.getFileType(itemName)) {
				if (TextUtils.equals(name, itemName)) {
					index = count;
				}
				// A file entry becomes a Uri by appending it to the root of the storage location
				// of its type; media items already carry a Uri.
				if (activity.viewState == MediaCategory.Files) {
					urls.add(StorageManager.appendEntry(StorageManager.getRootUri(StorageManager.findLocationByType(((FileEntry) item).type).root),
							(FileEntry) item));
				} else {
					urls.add(((MediaItem) item).uri);
				}
				count++;
			}
		}
		// Only video, audio and picture types open a screen. For any other type the intent stays
		// null and the tap is ignored.
		Intent intent = null;
		if (FileType.Video == type) {
			intent = new Intent(activity, VideoActivity.class);
		}
		if (FileType.Audio == type) {
			intent = new Intent(activity, MusicActivity.class);
			// For audio, the shared player starts the same list at the same index before the music
			// screen opens.
			AudioPlayer.getInstance().playList(urls, index);
		}
		if (FileType.Picture == type) {
			intent = new Intent(activity, PhotoActivity.class);
		}
		if (intent != null) {
			intent.putExtra("urls", urls);
			intent.putExtra("index", index);
			activity.startActivityForResult(intent, 512);
		}
	}

	/**
	 * The menu is closed first. Every action then resolves the selected row to a Uri in the same
	 * way as openItem and passes it to FileOpener. The ids 16 to 19 match the four items built in
	 * showFileActionMenu, and any other id does nothing.
	 */
	static void handleMenuItem(SearchActivity activity, MenuItemData item) {
		activity.dismissFileActionMenu();
		switch (item.itemId) {
		case 16 : {
			Uri uri;
			if (activity.viewState == MediaCategory.Files) {
				FileEntry entry = (FileEntry) activity.results.get(activity.selectedIndex);
				uri = StorageManager.appendEntry(StorageManager.getRootUri(StorageManager.findLocationByType(entry.type).root),
						entry);
			} else {
				uri = ((MediaItem) activity.results.get(activity.selectedIndex)).uri;
			}
			FileOpener.getInstance().showActions(uri, activity);
			break;}
		case 17 : {
			Uri uri;
			if (activity.viewState == MediaCategory.Files) {
				FileEntry entry = (FileEntry) activity.results.get(activity.selectedIndex);
				uri = StorageManager.appendEntry(StorageManager.getRootUri(StorageManager.findLocationByType(entry.type).root),
						entry);
			} else {
				uri = ((MediaItem) activity.results.get(activity.selectedIndex)).uri;
			}
			FileOpener.getInstance().showImageDialog(uri, activity);
			break;}
		case 18 : {
			Uri uri;
			if (activity.viewState == MediaCategory.Files) {
				FileEntry entry = (FileEntry) activity.results.get(activity.selectedIndex);
				uri = StorageManager.appendEntry(StorageManager.getRootUri(StorageManager.findLocationByType(entry.type).root),
						entry);
			} else {
				uri = ((MediaItem) activity.results.get(activity.selectedIndex)).uri;
			}
			// The activity is registered as the observer before deleting, so onDone can refresh
			// the results once the delete ends.
			FileOpener.getInstance().setObserver(activity);
			FileOpener.getInstance().deleteFile(uri, activity);
			break;}
		case 19 : {
			Uri uri;
			if (activity.viewState == MediaCategory.Files) {
				FileEntry entry = (FileEntry) activity.results.get(activity.selectedIndex);
				uri = StorageManager.appendEntry(StorageManager.getRootUri(StorageManager.findLocationByType(entry.type).root),
						entry);
			} else {
				uri = ((MediaItem) activity.results.get(activity.selectedIndex)).uri;
			}
			FileOpener.getInstance();
			FileOpener.openFileInfo(uri, activity);
			break;}
		default :
			break;
		}
	}

	/**
	 * Clears the searching flag so that the next startSearch launches a new task, and always
	 * returns false.
	 */
	static boolean stopSearching(SearchActivity activity) {
		activity.searching = false;
		return false;
	}

	/**
	 * Places a four-row menu next to the tapped button, in rootLayout coordinates, with its right
	 * edge aligned to the button's right edge. For example, a button at left 300 with width 48 and
	 * rows 60 wide gives a left of 288. If four rows would overrun the bottom, the menu is raised:
	 * with a root height of 800, rows 52 high and a top of 700, 908 exceeds 800, so top becomes
	 * 800 - 208 - 20 = 572, using scaled sizes.
	 */
	public void showFileActionMenu(View btnShowMenu) {
		this.dismissFileActionMenu();
		Rect globalRect = new Rect();
		Rect rootRect = new Rect();
		btnShowMenu.getGlobalVisibleRect(globalRect);
		rootLayout.getGlobalVisibleRect(rootRect);
		// The size is read before left and top are shifted, because Rect.width() is computed from
		// left and right.
		int width = globalRect.width();
		int height = globalRect.height();
		globalRect.left -= rootRect.left;
		globalRect.top -= rootRect.top;
		int menuItemWidth = StorageManager.scaleForDensity(60);
		int menuItemHeight = StorageManager.scaleForDensity(52);
		globalRect.left += width - menuItemWidth;
		if (globalRect.top + menuItemHeight*4 > rootRect.height()) {
			globalRect.top = rootRect.height() - menuItemHeight*4 - StorageManager.scaleForDensity(20);
		}
		this.actionMenu = new Menu(this);
		actionMenu.setListener(new SearchItemSelectListener(this));
		actionMenu.setMargins(globalRect.left, globalRect.top, -1, -1);
		actionMenu.setItemHeight(menuItemHeight);
		actionMenu.setItemWidth(menuItemWidth);
		ArrayList<MenuItemData> items = new ArrayList<MenuItemData>();
		items.add(new MenuItemData(16, -1, R.drawable.ic_movecopy_dk, false));
		items.add(new MenuItemData(17, -1, R.drawable.ic_share_dk, false));
		items.add(new MenuItemData(18, -1, R.drawable.ic_delete_dk, false));
		items.add(new MenuItemData(19, -1, R.drawable.ic_info_dk, false));
		actionMenu.setItems(items);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(actionMenu, layoutParams);
	}


	/**
	 * A delete from the results has ended: the cached scans are dropped and the query runs again,
	 * so the results show what the box now holds.
	 */
	@Override
	public final void onDone() {
		fileItems = selectionItems = sourceItems = null;
		mediaItems = null;
		startSearch(this);
	}

	public void showMenu(View btnShowMenu) {
		// The row position is stored as the button's tag and must be an Integer, or the cast
		// throws.
		selectedIndex = (Integer)btnShowMenu.getTag();
		this.showFileActionMenu(btnShowMenu);
	}

}
