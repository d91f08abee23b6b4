/*
 * Acts as the main browsing screen: a RelativeLayout whose header (title, category icon, arrow,
 * three image buttons), tab bar and content area are looked up after inflation, with one
 * switchable "current view" inside the content area: a connection view, a placeholder image or a
 * FileExplorerView. The chosen category and the shared StorageManager locations decide which tabs
 * exist and what the content shows, while the history list records the folders opened so back
 * navigation can reopen them. Popup menus are added as full-size children of this view and report
 * their item ids back to onMenuItemSelected. While active it registers with the audio and transfer
 * singletons, and it removes those registrations in setActive(false). Selection mode repurposes
 * the header buttons and replaces the tabs with select-all and deselect-all.
 */
package com.beltevia.mobilelite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.configurations.SettingActivity;
import com.beltevia.mobilelite.configurations.StatusListener;
import com.beltevia.mobilelite.file.ExplorerCallback;
import com.beltevia.mobilelite.file.FileActionListener;
import com.beltevia.mobilelite.file.FileExplorerView;
import com.beltevia.mobilelite.file.FileOpener;
import com.beltevia.mobilelite.file.LocationEntry;
import com.beltevia.mobilelite.file.SearchActivity;
import com.beltevia.mobilelite.file.StorageFilter;
import com.beltevia.mobilelite.file.TransferJob;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.music.GadgetMusicPlayer;
import com.beltevia.mobilelite.music.PlaybackState;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.SortOrder;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.StorageType;
import com.beltevia.mobilelite.storage.WebDavAccount;
import com.beltevia.mobilelite.view.Menu;
import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MessageDialog;
import com.beltevia.mobilelite.view.SearchDeviceView;
import com.beltevia.mobilelite.view.TabBar;
import com.beltevia.mobilelite.view.UpgradeDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainView extends RelativeLayout implements StatusListener, FileActionListener, ExplorerCallback {
	/**
	 * Rebuilt by refreshTabs and setSelectionMode: one tab per StorageManager location in the
	 * files category, four fixed filter tabs (all, USB, SD card, offline) in the others, and two
	 * tabs in selection mode.
	 */
	private TabBar tabBar;
	/**
	 * Host for currentView; updateStorageView clears every child before adding, openFolder removes
	 * only the previous non-explorer view.
	 */
	private RelativeLayout contentView;
	
	/**
	 * Its max is set to 10000 in onFinishInflate, so progress values are fractions scaled by
	 * 10000.
	 */
	private ProgressBar transferProgress;
	
	private RelativeLayout infoPanel;
	private GadgetMusicPlayer musicPlayer;
	
	TextView titleLabel;
	private ImageView arrowIcon;
	ImageView categoryIcon;
	private ImageButton searchButton, sortButton, moreButton;
	
	/**
	 * The popup currently shown, or null; each show method calls dismissMenu first, so at most one
	 * is attached at a time.
	 */
	Menu popupMenu;
	
	public Activity activity;
	
	/**
	 * The child of contentView that is swapped in and out; most actions only run when it is a
	 * FileExplorerView.
	 */
	View currentView;
	
	/**
	 * Kept in step with the explorer's select mode; while true, updateSearchEnabled leaves the
	 * search button alone because that button is then the move/copy action.
	 */
	boolean selectionMode;
	
	/**
	 * Toggled by menu item 5 and passed to setGridMode; showMoreMenu also uses it to pick the
	 * label of that item.
	 */
	boolean listMode = false;
	/**
	 * Stack of opened locations whose last entry is the current folder; openSearch, navigateBack
	 * and refreshTabs read that last entry.
	 */
	public List<LocationEntry> history = new ArrayList<LocationEntry>();
	
	boolean active = false;
	
	/**
	 * Makes the firmware check in onStart run at most once per instance.
	 */
	private boolean firstLoad = true;

	/**
	 * Set when a StorageRefreshTask is started; while true, loadDevices starts no second task.
	 */
	boolean loading = false;

	/**
	 * Files shows per-location tabs and loads folders by URI; the other categories show filter
	 * tabs and no folder is loaded.
	 */
	MediaCategory viewType = MediaCategory.Files;
	
	public MainView(Context context) {
		super(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * Shows a non-explorer placeholder for a storage type. With no account from
	 * StorageManager.getCallback() it shows the connection view, marked connected according to
	 * RouterController; otherwise an image for a missing USB drive or SD card, blank for other
	 * types. An existing view of the right class is reused and only re-added when it is not
	 * already in contentView, so repeated calls just update it in place.
	 */
	void updateStorageView(int type) {
		StorageManager.findLocationByType(type);
		if (StorageManager.getInstance().getCallback() == null) {
			SearchDeviceView searchView;
			if (currentView instanceof SearchDeviceView) {
				searchView = (SearchDeviceView) currentView;
			} else {
				// Inflated without a parent, so the layout params are supplied when it is added
				// below.
				searchView = (SearchDeviceView) LayoutInflater.from(getContext()).inflate(R.layout.view_connection, null);
				currentView = searchView;
			}
			if (RouterController.getInstance().isRunning()) {
				searchView.setConnected(true);
			} else {
				searchView.setConnected(false);
			}
			// The parent check keeps removeAllViews from running when the view is already shown,
			// and updates the search button only when the content actually changes.
			if (searchView.getParent() != contentView) {
				contentView.removeAllViews();
				contentView.addView(searchView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				updateSearchEnabled();
			}
		} else {
			ImageView imageView;
			if (currentView instanceof ImageView) {
				imageView = (ImageView) currentView;
			} else {
				imageView = new ImageView(getContext());
				currentView = imageView;
			}
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			if (type == StorageType.USB) {
				imageView.setImageResource(R.drawable.ic_nousb_lg);
			} else if (type == StorageType.SD_CARD) {
				imageView.setImageResource(R.drawable.ic_nosd_lg);
			} else {
				imageView.setImageDrawable(null);
			}
			if (imageView.getParent() != contentView) {
				contentView.removeAllViews();
				contentView.addView(imageView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				updateSearchEnabled();
			}
		}
	}

	void showPromptDialog() {
		UpgradeDialog dialog = new UpgradeDialog(getContext());
		dialog.setDismissListener(new MainViewDismissListener(this));
		dialog.show();
	}

	// Handles the items of all popup menus (category, more, sort and context menu)
	void onMenuItemSelected(MenuItemData item) {
		// Ids: 1–4 categories, 5 grid/list toggle, 6 settings, 7 refresh, 8–11 sort orders, 15
		// selection toggle, 16–19 context actions. Category cases set categoryChanged only when
		// the category really differs, so choosing the current one does not rebuild the tabs.
		boolean categoryChanged = false;
		// The popup is removed before any action, so every id closes the menu, including ids no
		// case handles.
		dismissMenu();
		switch (item.itemId) {
		case 1:
			if (viewType != MediaCategory.Files) {
				viewType = MediaCategory.Files;
				categoryIcon.setImageResource(R.drawable.ic_mlw_all_lt);
				titleLabel.setText(R.string.all_files);
				categoryChanged = true;
			}
			break;

		case 2:
			if (viewType != MediaCategory.Photo) {
				viewType = MediaCategory.Photo;
				categoryIcon.setImageResource(R.drawable.ic_photos_wt);
				titleLabel.setText(R.string.photos);
				categoryChanged = true;
			}
			break;

		case 3:
			if (viewType != MediaCategory.Audio) {
				viewType = MediaCategory.Audio;
				categoryIcon.setImageResource(R.drawable.ic_music_wt);
				titleLabel.setText(R.string.music);
				categoryChanged = true;
			}
			break;

		case 4:
			if (viewType != MediaCategory.Video) {
				viewType = MediaCategory.Video;
				categoryIcon.setImageResource(R.drawable.ic_videos_wt);
				titleLabel.setText(R.string.videos);
				categoryChanged = true;
			}
			break;

		case 5:
			// The flag is flipped first and then applied, so the next showMoreMenu shows the label
			// for the new state.
			listMode = !listMode;
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).setGridMode(listMode);
			}
			break;

		case 6: {
			// Settings open only when an account exists and has a non-empty username; otherwise a
			// warning dialog is shown instead.
			WebDavAccount device = StorageManager.getInstance().getCallback();
			if (device != null && !TextUtils.isEmpty(device.getUsername())) {
				Intent intent = new Intent(activity, SettingActivity.class);
				activity.startActivity(intent);
				break;
			}
			MessageDialog.create(getContext(), R.string.warning, R.string.mlw_is_not_accessible).show();
			break;
		}

		case 7:
			// Refresh takes the first case that applies: reload the explorer, else reload devices
			// when an account exists, else start the router again.
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).refresh();
				break;
			}
			if (StorageManager.getInstance().getCallback() != null) {
				loadDevices();
				break;
			}
			RouterController.getInstance().start2();
			break;

		case 8:
			// The order is stored on the shared StorageManager, so showSortMenu reads it back to
			// check the matching item.
			StorageManager.getInstance().sortOrder = SortOrder.NAME;
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).sort();
			}
			break;

		case 9:
			StorageManager.getInstance().sortOrder = SortOrder.SIZE;
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).sort();
			}
			break;

		case 10:
			StorageManager.getInstance().sortOrder = SortOrder.DATE;
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).sort();
			}
			break;

		case 11:
			StorageManager.getInstance().sortOrder = SortOrder.TYPE;
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).sort();
			}
			break;

		case 15:
			if (currentView instanceof FileExplorerView) {
				// Reads the explorer's own select mode and then flips it, so the toggle follows
				// the explorer even if the selectionMode field differs.
				selectionMode = ((FileExplorerView) currentView).isSelectMode();
				setSelectionMode(!selectionMode);
			}
			break;

		case 16:
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).copySelected();
			}
			break;

		case 17:
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).editSelected();
			}
			break;

		case 18:
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).deleteSelected();
			}
			break;

		case 19:
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).openWith();
			}
			break;

		default:
			break;
		}
		// Category changes rebuild the tab set and then update the tab checks for the new
		// category.
		if (categoryChanged) {
			refreshTabs();
			refreshTabChecks();
		}
	}

	/**
	 * In the files category, selects the tab whose location type equals e.position, then makes
	 * sure currentView is a FileExplorerView by removing any other view and creating a new
	 * explorer. The explorer is configured on every call, and e.uri is loaded only in the files
	 * category. The entry is read only in that category, which lets refreshTabs pass null for the
	 * others.
	 */
	void openFolder(LocationEntry e) {
		if (viewType == MediaCategory.Files) {
			int i = 0;
			for (StorageLocation location : StorageManager.getInstance().locations) {
				if (location.type == e.position) {
					tabBar.selectTab(i);
					break;
				}
				i++;
			}
		}
		if (!(currentView instanceof FileExplorerView)) {
			// The old view is removed only if it is attached; then currentView becomes null so a
			// new explorer is created below.
			if (currentView != null && currentView.getParent() != null) {
				contentView.removeView(currentView);
				currentView = null;
			}
		}
		if (currentView == null) {
			currentView = new FileExplorerView(getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentView.addView(currentView, params);
			updateSearchEnabled();
		}
		FileExplorerView explorerView = (FileExplorerView) currentView;
		// These setters run on every call, so a reused explorer picks up the current category and
		// grid mode.
		explorerView.setMainView(this);
		explorerView.setSelectionListener(this);
		explorerView.setGridMode(listMode);
		explorerView.setCategory(viewType);
		if (viewType == MediaCategory.Files) {
			explorerView.loadFolder(e.uri);
		}
	}

	/**
	 * In the files category the index selects a StorageLocation, and action is taken only when
	 * that location is not writable: a collapsed one shows its placeholder, an expanded one pushes
	 * its root onto history and opens it. In the other categories the index maps to a
	 * StorageFilter (0 all, 1 USB, 2 SD card, 3 offline); any other index keeps ALL.
	 */
	void onTabSelected(int index) {
		if (currentView instanceof FileExplorerView) {
			FileExplorerView explorerView = (FileExplorerView) currentView;
			if (explorerView.isSelectMode()) {
				// In selection mode the first tab selects all, the second deselects all
				explorerView.selectAll(index == 0);
				return;
			}
		}
		if (viewType == MediaCategory.Files) {
			StorageLocation location = StorageManager.getInstance().locations.get(index);
			if (!location.writable) {
				if (!location.expanded) {
					updateStorageView(location.type);
				} else {
					LocationEntry e = new LocationEntry(location.type, location.root);
					// Pushing before opening makes this root the last history entry, so back
					// navigation returns to the previous entry.
					history.add(e);
					openFolder(e);
				}
			}
		} else {
			int filter = StorageFilter.ALL;
			switch (index) {
			case 0:
				filter = StorageFilter.ALL;
				break;
			case 1:
				filter = StorageFilter.USB;
				break;
			case 2:
				filter = StorageFilter.SD_CARD;
				break;
			case 3:
				filter = StorageFilter.OFFLINE;
				break;
			default:
				break;
			}
			if (currentView instanceof FileExplorerView) {
				((FileExplorerView) currentView).setSortMode(filter);
			}
		}
	}

	/**
	 * Ids 1–4 match the category cases in onMenuItemSelected, and the current category's item is
	 * passed as checked. Sizes go through scaleForDensity, so 52 and 200 are scaled to the screen
	 * density before use.
	 */
	void showCategoryMenu() {
		dismissMenu();
		popupMenu = new Menu(getContext());
		popupMenu.setListener(new MainViewCategoryMenuListener(this));
		popupMenu.setMargins(StorageManager.scaleForDensity(4), StorageManager.scaleForDensity(4), -1, -1);
		popupMenu.setItemHeight(StorageManager.scaleForDensity(52));
		popupMenu.setItemWidth(StorageManager.scaleForDensity(200));
		List<MenuItemData> menuItems = new ArrayList<MenuItemData>();
		menuItems.add(new MenuItemData(1, R.string.all_files, R.drawable.ic_mlw_all_dk, viewType == MediaCategory.Files));
		menuItems.add(new MenuItemData(2, R.string.photos, R.drawable.ic_photos_dk, viewType == MediaCategory.Photo));
		menuItems.add(new MenuItemData(3, R.string.music, R.drawable.ic_music_dk, viewType == MediaCategory.Audio));
		menuItems.add(new MenuItemData(4, R.string.videos, R.drawable.ic_videos_dk, viewType == MediaCategory.Video));
		popupMenu.setItems(menuItems);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The menu is added to this view at full size, so it sits over the header and content
		// until it is dismissed.
		addView(popupMenu, params);
	}

	void moveCopySelected() {
		if (currentView instanceof FileExplorerView) {
			((FileExplorerView) currentView).copySelected();
		}
	}

	/**
	 * In the files category a search needs a current folder, so nothing starts when history is
	 * empty; the other categories send a null url. The category goes in the "viewstate" extra.
	 */
	void openSearch() {
		Uri uri = null;
		if (viewType == MediaCategory.Files) {
			if (history.size() == 0) {
				return;
			}
			uri = history.get(history.size() - 1).uri;
		}
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("url", uri);
		intent.putExtra("viewstate", viewType);
		activity.startActivity(intent);
	}

	void deleteSelected() {
		if (currentView instanceof FileExplorerView) {
			((FileExplorerView) currentView).deleteSelected();
		}
	}

	/**
	 * Ids 7, 5 and 6 are handled in onMenuItemSelected; the margins put this menu on the right
	 * side, unlike the category menu.
	 */
	void showMoreMenu() {
		dismissMenu();
		popupMenu = new Menu(getContext());
		popupMenu.setListener(new MainViewMoreMenuListener(this));
		popupMenu.setMargins(-1, StorageManager.scaleForDensity(4), StorageManager.scaleForDensity(4), -1);
		popupMenu.setItemHeight(StorageManager.scaleForDensity(52));
		popupMenu.setItemWidth(StorageManager.scaleForDensity(120));
		List<MenuItemData> menuItems = new ArrayList<MenuItemData>();
		menuItems.add(new MenuItemData(7, R.string.refresh, -1, false));
		menuItems.add(new MenuItemData(5, listMode ? R.string.list_view : R.string.grid_view, -1, false));
		menuItems.add(new MenuItemData(6, R.string.settings, -1, false));
		popupMenu.setItems(menuItems);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(popupMenu, params);
	}

	/**
	 * Detaches the popup from whatever parent holds it; the reference is cleared only when it was
	 * attached.
	 */
	final void dismissMenu() {
		if (popupMenu != null && popupMenu.getParent() != null) {
			((ViewGroup) popupMenu.getParent()).removeView(popupMenu);
			popupMenu = null;
		}
	}

	/**
	 * Makes the same call as context item 17, whose icon is the share drawable.
	 */
	void shareSelected() {
		if (currentView instanceof FileExplorerView) {
			((FileExplorerView) currentView).editSelected();
		}
	}

	/**
	 * Search is enabled only while an explorer is shown; in selection mode the button belongs to
	 * onExplorerChanged.
	 */
	private void updateSearchEnabled() {
		if (!selectionMode)
			searchButton.setEnabled(currentView instanceof FileExplorerView);
	}

	/**
	 * Ids 8–11 match the sort cases in onMenuItemSelected; the item equal to the shared sortOrder
	 * is checked.
	 */
	void showSortMenu() {
		dismissMenu();
		popupMenu = new Menu(getContext());
		popupMenu.setListener(new MainViewSortMenuListener(this));
		popupMenu.setMargins(-1, StorageManager.scaleForDensity(4), StorageManager.scaleForDensity(4), -1);
		popupMenu.setItemHeight(StorageManager.scaleForDensity(52));
		popupMenu.setItemWidth(StorageManager.scaleForDensity(120));
		int sortOrder = StorageManager.getInstance().sortOrder;
		List<MenuItemData> menuItems = new ArrayList<MenuItemData>();
		menuItems.add(new MenuItemData(8, R.string.name, -1, sortOrder == SortOrder.NAME));
		menuItems.add(new MenuItemData(9, R.string.size, -1, sortOrder == SortOrder.SIZE));
		menuItems.add(new MenuItemData(10, R.string.date, -1, sortOrder == SortOrder.DATE));
		menuItems.add(new MenuItemData(11, R.string.type, -1, sortOrder == SortOrder.TYPE));
		popupMenu.setItems(menuItems);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(popupMenu, params);
	}

	/**
	 * Rebuilds the tabs for the current category and chooses what the content shows. In the files
	 * category, exactly three locations get fixed localized labels, any other count uses each
	 * location's own label, and each tab is checked when its location is expanded.
	 */
	final void refreshTabs() {
		tabBar.clearTabs();
		if (viewType == MediaCategory.Files) {
			if (StorageManager.getInstance().locations.size() == 3) {
				tabBar.addTabs(new String[] {
					StorageManager.getResourceString(R.string.usb_drive),
					StorageManager.getResourceString(R.string.sd_card),
					StorageManager.getResourceString(R.string.offline)
				});
			} else {
				for (int i = 0; i < StorageManager.getInstance().locations.size(); i++) {
					StorageLocation location = StorageManager.getInstance().locations.get(i);
					tabBar.addTab(location.label);   
				}
			}
			for (int i = 0; i < StorageManager.getInstance().locations.size(); i++) {
				StorageLocation location = StorageManager.getInstance().locations.get(i);
				tabBar.setTabChecked(i, location.expanded);   
			}
			// Chooses the entry to show: the last history entry, else the USB root when USB is
			// expanded (pushed onto history), else nothing, which shows the USB placeholder.
			StorageLocation usbLocation = StorageManager.findLocationByType(StorageType.USB);
			LocationEntry e = null;
			if (history.size() > 0) {
				e = history.get(history.size() - 1);
			} else if (usbLocation.expanded) {
				e = new LocationEntry(usbLocation.type, usbLocation.root);
				history.add(e);
			}
			if (e == null) {
				updateStorageView(StorageType.USB);
			} else {
				// As in onTabSelected, a writable location changes nothing here; a collapsed one
				// shows its placeholder and an expanded one opens.
				StorageLocation location = StorageManager.findLocationByType(e.position);
				if (!location.writable) {
					if (!location.expanded) {
						updateStorageView(e.position);
					} else {
						openFolder(e);
					}
				}
			}
		} else {
			tabBar.addTabs(new String[] {
				StorageManager.getResourceString(R.string.all),
				StorageManager.getResourceString(R.string.usb_drive),
				StorageManager.getResourceString(R.string.sd_card),
				StorageManager.getResourceString(R.string.offline)
			});
			// Tab 0 ("all") is selected and always checked; tabs 1–3 follow whether the USB, SD
			// card and offline locations are expanded.
			tabBar.selectTab(0);
			tabBar.setTabChecked(0, true);
			for (StorageLocation location : StorageManager.getInstance().locations) {
				if (location.type == StorageType.USB)
					tabBar.setTabChecked(1, location.expanded);
				if (location.type == StorageType.SD_CARD)
					tabBar.setTabChecked(2, location.expanded);
				if (location.type == StorageType.OFFLINE)
					tabBar.setTabChecked(3, location.expanded);
			}
			// A null entry is accepted because openFolder reads it only in the files category.
			openFolder((LocationEntry) null);
		}
		updateSearchEnabled();
	}
	
	/**
	 * Updates only the check marks, not the tab set. Outside the files category tab 1 is checked
	 * when any location whose type lies between USB and NETWORK is expanded; the loop stops at the
	 * first one. For example, a collapsed USB location and an expanded NETWORK location give a
	 * checked tab 1. This relies on the numeric order of the StorageType constants.
	 */
	final void refreshTabChecks() {
		if (viewType != MediaCategory.Files) {
			tabBar.setTabChecked(0, true);
		}
		if (viewType != MediaCategory.Files) {
			boolean checked = false;
			for (StorageLocation location : StorageManager.getInstance().locations) {
				if (location.type >= StorageType.USB && location.type <= StorageType.NETWORK) {
					checked = location.expanded;
					if (checked)
						break;
				}
			}
			tabBar.setTabChecked(1, checked);
			tabBar.setTabChecked(2, StorageManager.findLocationByType(StorageType.SD_CARD).expanded);
			tabBar.setTabChecked(3, StorageManager.findLocationByType(StorageType.OFFLINE).expanded);
		} else {
			int i = 0;
			// In the files category tab i follows locations[i], matching the order refreshTabs
			// used to add them.
			for (StorageLocation location : StorageManager.getInstance().locations) {
				tabBar.setTabChecked(i, location.expanded);
				i++;
			}
		}
	}

	/**
	 * Places a column of four icon items beside the anchor view, converting the anchor's global
	 * rectangle into this view's coordinates and aligning the menu's right edge with the anchor's
	 * right edge.
	 */
	public final void showContextMenu(View view) {
		dismissMenu();

		Rect rect = new Rect();
		Rect viewRect = new Rect();
		view.getGlobalVisibleRect(rect);
		getGlobalVisibleRect(viewRect);
		// Width and height are taken before left and top are shifted, because shifting left alone
		// would change rect.width().
		int width = rect.width(), height = rect.height();
		rect.left -= viewRect.left;
		rect.top -= viewRect.top;

		int w = StorageManager.scaleForDensity(60);
		int h = StorageManager.scaleForDensity(52);
		// Example at density 1: an anchor spanning x 100–400 gives width 300, w 60, so left = 100
		// + 300 − 60 = 340.
		rect.left = rect.left + width - w;
		
		// Keep the four menu items inside this view
		if (rect.top + h * 4 > viewRect.height()) {
			// Example at density 1: view height 1000, h 52, top 900 gives 900 + 208 > 1000, so top
			// becomes 1000 − 208 − 20 = 772.
			rect.top = viewRect.height() - h * 4 - StorageManager.scaleForDensity(20);
		}
		
		popupMenu = new Menu(getContext());
		popupMenu.setListener(new MainViewSelectionListenerFour(this));
		popupMenu.setMargins(rect.left, rect.top, -1, -1);
		popupMenu.setItemHeight(h);
		popupMenu.setItemWidth(w);
		List<MenuItemData> menuItems = new ArrayList<MenuItemData>();
		// Ids 16–19 are the context actions in onMenuItemSelected; these items have only icons and
		// no text.
		menuItems.add(new MenuItemData(16, -1, R.drawable.ic_movecopy_dk, false));
		menuItems.add(new MenuItemData(17, -1, R.drawable.ic_share_dk, false));
		menuItems.add(new MenuItemData(18, -1, R.drawable.ic_delete_dk, false));
		menuItems.add(new MenuItemData(19, -1, R.drawable.ic_info_dk, false));
		popupMenu.setItems(menuItems);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(popupMenu, params);
	}

	/**
	 * In selection mode the header buttons become move/copy, share and delete, each enabled from
	 * the explorer's state. The title uses the n_items format when more than one item is selected
	 * and one_item otherwise, so 3 items give n_items with 3 and 0 items give one_item with 0.
	 */
	@Override
	public final void onExplorerChanged(FileExplorerView view) {
		int size = view.getSelectedItems().size();
		searchButton.setEnabled(view.hasSelected());
		sortButton.setEnabled(view.canEdit());
		moreButton.setEnabled(view.hasSelection());
		FileUtils.setButtonImage(searchButton, R.drawable.ic_movecopy_wt,
				R.drawable.ic_movecopy_dk);
		FileUtils.setButtonImage(sortButton, R.drawable.ic_share_wt,
				R.drawable.ic_share_dk);
		FileUtils.setButtonImage(moreButton, R.drawable.ic_delete_wt,
				R.drawable.ic_delete_dk);
		String format = size > 1 ? StorageManager.getResourceString(R.string.n_items) : StorageManager.getResourceString(R.string.one_item);
		titleLabel.setText(String.format(format, size));
	}

	/**
	 * Treats job.progress as a fraction of the bar's 10000 maximum; for example 0.25 gives 2500. A
	 * null job leaves the bar unchanged.
	 */
	@Override
	public final void onFileSelected(TransferJob job) {
		if (job != null) {
			int progress = (int) (job.progress * 10000.0);
			transferProgress.setProgress(progress);
		}
	}

	/**
	 * Activating registers the music gadget and this view with the audio and transfer singletons,
	 * and deactivating hides both and removes them. The null checks cover layouts without those
	 * children.
	 */
	public final void setActive(boolean active) {
		this.active = active;
		if (musicPlayer != null) {
			AudioPlayer audioPlayer = AudioPlayer.getInstance();
			if (this.active) {
				audioPlayer.addListener(musicPlayer);
				// The gadget is shown only while audio is already playing; otherwise it stays
				// hidden.
				if (audioPlayer.getState() == PlaybackState.PLAYING) {
					musicPlayer.refreshSongInfo();
					musicPlayer.setVisibility(View.VISIBLE);
				} else {
					musicPlayer.setVisibility(View.GONE);
				}
			} else {
				musicPlayer.setVisibility(View.GONE);
				audioPlayer.removeListener(musicPlayer);
			}
		}
		
		if (transferProgress != null) {
			FileOpener transferManager = FileOpener.getInstance();
			if (this.active) {
				// The current item is applied before registering, so the bar shows the current
				// progress without waiting for a callback.
				onFileSelected(transferManager.currentItem);
				transferManager.addListener(this);
				if (transferManager.getPendingItems().size() > 0) {
					transferProgress.setVisibility(View.VISIBLE);
				} else {
					transferProgress.setVisibility(View.GONE);
				}
			} else {
				transferProgress.setVisibility(View.GONE);
				transferManager.removeListener(this);
			}
		}
		
		if (currentView instanceof FileExplorerView) {
			if (this.active) {
				FileExplorerView explorerView = (FileExplorerView) currentView;
				// The explorer is reloaded on each activation, so changes made while inactive show
				// up.
				explorerView.refresh();
			}
		}
	}

	/**
	 * True in select mode, because back then cancels selection; otherwise true only for an
	 * explorer with more than one history entry.
	 */
	public final boolean canNavigateBack() {
		if (currentView instanceof FileExplorerView) {
			FileExplorerView explorerView = (FileExplorerView) currentView;
			if (!explorerView.isSelectMode())
				return history.size() > 1;
			else
				return true;
		} else
			return false;
	}

	/**
	 * Cancelling select mode takes priority over navigation. In an explorer the last entry is
	 * popped unless it is the only one, and the new last entry is reopened; any other view reopens
	 * the last entry without popping. History must not be empty, because get(size − 1) throws
	 * IndexOutOfBoundsException on an empty list.
	 */
	public final void navigateBack() {
		if (currentView instanceof FileExplorerView) {
			FileExplorerView explorerView = (FileExplorerView) currentView;
			if (explorerView.isSelectMode()) {
				explorerView.cancelSelectMode();
				return;
			}
		}
		if (currentView instanceof FileExplorerView) {
			if (history.size() > 1) {
				history.remove(history.size() - 1);
			}
			openFolder(history.get(history.size() - 1));
		} else {
			openFolder(history.get(history.size() - 1));
		}
	}

	/**
	 * In selection mode tab 0 is select-all and tab 1 is deselect-all.
	 */
	public final void selectTab(boolean top) {
		if (top)
			tabBar.selectTab(0);
		else
			tabBar.selectTab(1);
	}

	@Override
	public final void onStart() {
		// The firmware check waits until StorageManager reports firstUse as false, and firstLoad
		// limits it to one run.
		if (!StorageManager.getInstance().firstUse && firstLoad) {
			firstLoad = false;
			new FirmwareCheckTask(this).execute();
		}
		
		// Posted, so the startup task runs after the current message on the UI thread.
		post(new MainViewStartupTask(this));
	}

	/**
	 * Entering selection mode requires currentView to be a FileExplorerView, because it is cast
	 * without a check for onExplorerChanged.
	 */
	public final void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		if (currentView instanceof FileExplorerView) {
			FileExplorerView view = (FileExplorerView) currentView;
			view.setSelectMode(selectionMode);
		}
		if (this.selectionMode) {
			arrowIcon.setVisibility(View.GONE);
			onExplorerChanged((FileExplorerView) currentView);
			titleLabel.setTextColor(getResources().getColor(R.color.core_blue3));
			categoryIcon.setImageResource(R.drawable.ic_check_wt);
			categoryIcon.setOnClickListener(new MainViewRefreshClickListener(this));

			// The category tabs are replaced by select-all and deselect-all; both are checked and
			// tab 1 starts selected.
			tabBar.clearTabs();
			tabBar.addTabs(new String[] {
				StorageManager.getResourceString(R.string.select_all),
				StorageManager.getResourceString(R.string.deselect_all)
			});
			tabBar.setTabChecked(0, true);
			tabBar.setTabChecked(1, true);
			tabBar.selectTab(1);
		} else {
			arrowIcon.setVisibility(View.VISIBLE);
			titleLabel.setTextColor(getResources().getColor(R.color.text_white));
			// Leaving selection mode restores the normal icons and enables all three buttons, then
			// restores the title and icon for the category and rebuilds the tabs.
			FileUtils.setButtonImage(searchButton, R.drawable.ic_search_wt, R.drawable.ic_search_dk);
			FileUtils.setButtonImage(sortButton, R.drawable.ic_sort_wt, R.drawable.ic_sort_dk);
			FileUtils.setButtonImage(moreButton, R.drawable.ic_more_vert_wt, R.drawable.ic_more_vert_dk);
			searchButton.setEnabled(true);
			sortButton.setEnabled(true);
			moreButton.setEnabled(true);
			categoryIcon.setOnClickListener(null);
			switch (viewType) {
			case Files:
				categoryIcon.setImageResource(R.drawable.ic_mlw_all_lt);
				titleLabel.setText(R.string.all_files);
				break;

			case Photo:
				categoryIcon.setImageResource(R.drawable.ic_photos_wt);
				titleLabel.setText(R.string.photos);
				break;

			case Video:
				categoryIcon.setImageResource(R.drawable.ic_videos_wt);
				titleLabel.setText(R.string.videos);
				break;

			case Audio:
				categoryIcon.setImageResource(R.drawable.ic_music_wt);
				titleLabel.setText(R.string.music);
				break;

			default:
				break;
			}
			refreshTabs();
		}
	}

	@Override
	public final void onStop() {
		// The refresh task is posted only when there is no account.
		if (StorageManager.getInstance().getCallback() == null)
			post(new MainViewRefreshTask(this));
	}

	@Override
	public final void onError() {
		// Posting runs the update on the UI thread's message queue, not inside the callback.
		post(new MainViewUpdateTask(this));
	}

	/**
	 * The loading flag keeps a second refresh task from starting while one is running.
	 */
	public final void loadDevices() {
		if (!loading) {
			loading = true;
			new StorageRefreshTask(this).execute();
		}
	}

	@Override
	public final void onRefresh() {
		// The bar stays visible while transfers are pending; otherwise it is reset to 0 and
		// hidden, so the next transfer starts from an empty bar.
		if (FileOpener.getInstance().getPendingItems().size() > 0) {
			transferProgress.setVisibility(View.VISIBLE);
		} else {
			transferProgress.setProgress(0);
			transferProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only acts when the router is not running: it starts it and, with no account, shows the
	 * connection view and marks it connected right away.
	 */
	public final void showConnectionView() {
		if (!RouterController.getInstance().isRunning()) {
			RouterController.getInstance().start2();
			if (StorageManager.getInstance().getCallback() == null) {
				SearchDeviceView searchView;
				if (currentView instanceof SearchDeviceView) {
					searchView = (SearchDeviceView) currentView;
				} else {
					searchView = (SearchDeviceView) LayoutInflater.from(getContext()).inflate(R.layout.view_connection, null);
					currentView = searchView;
				}
				if (searchView.getParent() != contentView) {
					contentView.removeAllViews();
					contentView.addView(searchView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					updateSearchEnabled();
				}
				searchView.setConnected(true);
			}
		}
	}

	/**
	 * Binds the children by id, sets the progress scale and installs the click and tab listeners.
	 * The router start and the USB placeholder are skipped in the layout editor, where
	 * isInEditMode is true.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tabBar = (TabBar) findViewById(R.id.tab_bar);
		titleLabel = (TextView) findViewById(R.id.label_title);
		categoryIcon = (ImageView) findViewById(R.id.iv_category);
		arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
		searchButton = (ImageButton) findViewById(R.id.button_search);
		moreButton = (ImageButton) findViewById(R.id.button_more);
		sortButton = (ImageButton) findViewById(R.id.button_sort);
		contentView = (RelativeLayout) findViewById(R.id.contentView);
		infoPanel = (RelativeLayout) findViewById(R.id.info_panel);
		musicPlayer = (GadgetMusicPlayer) findViewById(R.id.gadget_music_player);
		transferProgress = (ProgressBar) findViewById(R.id.pb_transfer_progress);
		transferProgress.setMax(10000);

		tabBar.setOnTabSelectListener(new MainViewPageListener(this));
		titleLabel.setOnClickListener(new MainViewPlayClickListener(this));
		arrowIcon.setOnClickListener(new MainViewPauseClickListener(this));
		searchButton.setOnClickListener(new MainViewModeClickListener(this));
		moreButton.setOnClickListener(new MainViewAltModeClickListener(this));
		sortButton.setOnClickListener(new MainViewToggleClickListener(this));
		if (!isInEditMode()) {
			RouterController.getInstance().start2();
			updateStorageView(StorageType.USB);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A change in bounds removes the popup, because its margins were computed from the old
		// geometry.
		if (changed) {
			dismissMenu();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("MainView", "onTouchEvent");
		// While a popup is attached this view does not consume the touch and returns false.
		if (popupMenu != null && popupMenu.getParent() != null)
			return false;
		else
		return super.onTouchEvent(event);
	}
}
