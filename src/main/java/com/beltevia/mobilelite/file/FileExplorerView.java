/*
 * Shows either the entries of one storage folder or a cached list of audio, video or photo items
 * in a single GridView, switching between a one-column list and a multi-column grid. Which of the
 * two lists is live is decided by category: in Files it is files, filled by a scan of
 * currentFolderUri; otherwise it is mediaItems, copied from MediaCache and then filtered. Clicks,
 * long clicks, touches and scrolls arrive through listener objects built in initView and are
 * routed back into handleItemClick, selectItemView and showFabDelayed. Selection is kept as
 * IntPair values whose second half indexes the live list, and the selected URIs are passed to
 * FileOpener for delete, copy, edit or open-with. Finished operations call back through onDone,
 * onFinished, onUriPicked and onUriChanged to leave selection mode, rescan the folder or reload a
 * thumbnail.
 */
package com.beltevia.mobilelite.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltevia.mobilelite.MainView;
import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.media.MediaItem;
import com.beltevia.mobilelite.media.MusicActivity;
import com.beltevia.mobilelite.media.PhotoActivity;
import com.beltevia.mobilelite.media.UriCallback;
import com.beltevia.mobilelite.media.VideoActivity;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.IntPair;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.FABPanel;
import com.beltevia.mobilelite.view.FileGridCellItem;
import com.beltevia.mobilelite.view.FileListCell;
import com.beltevia.mobilelite.view.SingleInputDialog;
import com.beltevia.mobilelite.view.MessageDialog;
import com.beltevia.mobilelite.webview.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class FileExplorerView extends RelativeLayout implements FinishedCallback,
    DoneCallback, OnUriPickedListener, UriCallback {

  GridView gridView;

  /**
   * Single entry set by selectItemView when a cell's context menu is opened outside selection
   * mode.
   */
  public IntPair selectedItem;

  ExplorerListAdapter adapter;

  private ExplorerCallback selectionListener;

  boolean gridMode;

  int sortMode;

  /**
   * Entries of currentFolderUri; the live list only while category is Files, and cleared when a
   * media category is chosen.
   */
  List<FileEntry> files = new ArrayList<FileEntry>();

  /**
   * Pairs of (0, index into files or mediaItems), compared by value in isSelected and
   * handleItemClick; cleared each time selection mode is switched on or off.
   */
  private List<IntPair> selectedItems = new ArrayList<IntPair>();

  /**
   * Live list for Audio, Video and Photo, refilled from MediaCache by setCategory and cleared when
   * Files is chosen.
   */
  List<MediaItem> mediaItems = new ArrayList<MediaItem>();

  List<MediaItem> mediaCache = new ArrayList<MediaItem>();

  MediaCategory category;

  MainView mainView;

  /**
   * attached follows the window lifecycle: true from onAttachedToWindow until
   * onDetachedFromWindow.
   */
  boolean busy, attached;

  boolean selectMode;

  FABPanel fabPanel;

  private Handler handler;

  private Runnable layoutRunnable;

  private Runnable showFabRunnable;

  Uri currentFolderUri;

  /**
   * Set to the current time just before each FileScanTask starts, and passed to that task as its
   * argument.
   */
  long loadTimestamp = 0;

  OnClickListener clickListener = new FileExplorerClickListener(this);

  public FileExplorerView(Context context) {
    super(context);
    initView();
  }

  public FileExplorerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public FileExplorerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  /**
   * All three constructors funnel here. The FAB panel is added after the grid so it is drawn above
   * it, and it starts hidden until showFabDelayed reveals it.
   */
  private void initView() {
    handler = new ExplorerHandler(this);
    layoutRunnable = new RefreshRunnable(this);

    showFabRunnable = new ShowPanelRunnable(this);

    selectMode = false;

    busy = false;

    sortMode = LayoutMode.DEFAULT;

    gridView = new GridView(getContext(), null);

    fabPanel = (FABPanel) LayoutInflater.from(getContext()).inflate(R.layout.view_fab, null);

    addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    addView(fabPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    fabPanel.setVisibility(View.GONE);

    adapter = new ExplorerListAdapter(this);

    // A cache colour hint of 0 and no fading edge leave the grid drawn without a solid tint behind
    // its cells or edge fades.
    gridView.setCacheColorHint(0);

    gridView.setFadingEdgeLength(0);

    gridView.setAdapter(adapter);

    gridView.setOnItemLongClickListener(new ItemLongClickListener(this));

    gridView.setOnTouchListener(new FileExplorerTouchListener(this));

    gridView.setOnItemClickListener(new FileExplorerItemClickListener(this));

    gridView.setOnScrollListener(new FileExplorerScrollListener(this));

    fabPanel.setListener(new FileExplorerCallbacks(this));
  }

  /**
   * Hides the panel and launches the picker with the current folder as its destination; the result
   * returns to the main activity under request code 1024.
   */
  void importFiles() {
    fabPanel.setVisibility(View.GONE);
    FileOpener.getInstance().activity = (Activity) getContext();
    Intent intent = new Intent(getContext(), FilePickerActivity.class);
    intent.putExtra("dstUrl", currentFolderUri);
    mainView.activity.startActivityForResult(intent, 1024);
  }

  void showCreateFolderDialog() {
    fabPanel.setVisibility(View.GONE);
    SingleInputDialog dialog = new SingleInputDialog(getContext());
    dialog.titleLabel.setText(R.string.create_new_folder);
    dialog.subtitleLabel.setText(R.string.name);
    dialog.input.setHint(R.string.untitled_folder);
    dialog.input.setInputType(InputType.TYPE_CLASS_TEXT);
    dialog.doneButton.setText(StorageManager.getResourceString(R.string.create).toUpperCase());
    dialog.setListener(new PathSelectListener(this));
    dialog.show();
  }

  /**
   * The name check ignores case and covers every entry, files included, so "Docs" is rejected when
   * "docs" exists. Only when no entry matches is CreateFolderTask started.
   */
  void createFolder(String name) {
    boolean exists = false;
    for (FileEntry entry : files) {
      if (TextUtils.equals(entry.name.toLowerCase(), name.toLowerCase())) {
        exists = true;
        break;
      }
    }
    if (exists)
      MessageDialog.create(getContext(), R.string.error, R.string.folder_name_exists).show();
    else
      new CreateFolderTask(this).execute(name);
  }

  /**
   * Does nothing when mediaItems is empty; otherwise the photo viewer opens at index 0 in
   * slideshow mode with every item's URI.
   */
  void startSlideshow() {
    fabPanel.setVisibility(View.GONE);
    if (mediaItems.size() != 0) {
      Intent intent = new Intent(getContext(), PhotoActivity.class);
      ArrayList<Uri> uris = new ArrayList<Uri>();
      for (MediaItem item : mediaItems)
        uris.add(item.uri);
      intent.putExtra("urls", uris);
      intent.putExtra("index", 0);
      intent.putExtra("slideshow", true);
      mainView.activity.startActivity(intent);
    }
  }

  /**
   * Selection mode is switched through mainView rather than by setting the flag here.
   */
  void startSelectMode() {
    if (!selectMode)
      mainView.setSelectionMode(true);
  }

  public final void setMainView(MainView value) {
    mainView = value;
  }

  /**
   * The column count is only rebuilt in grid mode when switching into or out of Photo, because
   * updateColumns uses smaller cells for Photo. For example, Audio to Photo in grid mode gives
   * true, and Photo to Photo gives false.
   */
  public final void setCategory(MediaCategory value) {
    boolean columnsChanged =
        gridMode && (value == MediaCategory.Photo || category == MediaCategory.Photo)
            && value != category;
    category = value;
    // For a media category the cached items are copied in and their URIs are queued in MediaCache
    // before FileFilterTask runs on the new list.
    if (category != MediaCategory.Files) {
      fabPanel.setVisibility(View.GONE);
      files.clear();
      mediaItems.clear();
      if (category == MediaCategory.Audio)
        mediaItems.addAll(MediaCache.getInstance().audioItems());
      if (category == MediaCategory.Video)
        mediaItems.addAll(MediaCache.getInstance().videoItems());
      if (category == MediaCategory.Photo)
        mediaItems.addAll(MediaCache.getInstance().pictureItems());
      List<Uri> uris = new ArrayList<Uri>();
      for (MediaItem mediaItem : mediaItems)
        uris.add(mediaItem.uri);
      MediaCache.getInstance().enqueueUris(uris);
      if (columnsChanged)
        updateColumns();
      new FileFilterTask(this).execute();
    } else {
      mediaItems.clear();
      if (columnsChanged) {
        updateColumns();
        adapter.notifyDataSetChanged();
      }
    }
    System.gc();
  }

  /**
   * Only media categories are re-filtered at once; in Files the new mode is only stored.
   */
  public final void setSortMode(int value) {
    sortMode = value;
    if (category != MediaCategory.Files)
      new FileFilterTask(this).execute();
  }

  public final void setSelectionListener(ExplorerCallback value) {
    selectionListener = value;
  }

  /**
   * List mode is a single column with no spacing; grid mode takes its column count and width from
   * the current visible size.
   */
  public final void setGridMode(boolean value) {
    gridMode = value;
    if (gridMode) {
      updateColumns();
    } else {
      gridView.setNumColumns(1);
      gridView.setColumnWidth(0);
      gridView.setVerticalSpacing(0);
      gridView.setHorizontalSpacing(0);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Sorts the live list by the natural ordering of FileEntry or MediaItem, then redraws.
   */
  public final void sort() {
    if (category == MediaCategory.Files)
      Collections.sort(files);
    else
      Collections.sort(mediaItems);
    adapter.notifyDataSetChanged();
  }

  /**
   * The selection is cleared in both directions, so entering or leaving selection mode always
   * starts from nothing selected.
   */
  public final void setSelectMode(boolean value) {
    selectMode = value;
    selectedItems.clear();
    if (selectMode)
      fabPanel.setVisibility(GONE);
    adapter.notifyDataSetChanged();
  }

  public final boolean isSelectMode() {
    return selectMode;
  }

  public final void cancelSelectMode() {
    if (selectMode)
      mainView.setSelectionMode(false);
  }

  /**
   * In Files nothing happens until a folder has been loaded; media categories reload by re-running
   * setCategory with the same category.
   */
  public final void refresh() {
    if (category == MediaCategory.Files) {
      if (currentFolderUri != null) {
        loadTimestamp = System.currentTimeMillis();
        new FileScanTask(this).execute(loadTimestamp);
      }
    } else {
      setCategory(category);
    }
  }

  /**
   * After an operation reported as done, selection mode is left if active, and otherwise the
   * listing is reloaded.
   */
  @Override
  public final void onDone() {
    if (selectMode)
      mainView.setSelectionMode(false);
    else
      refresh();
  }

  @Override
  public final void onFinished() {
    if (selectMode)
      mainView.setSelectionMode(false);
  }

  /**
   * Rescans only when this view is still in a parent, showing Files, and the picked URI's string
   * equals the current folder's.
   */
  @Override
  public final void onUriPicked(Uri uri) {
    if (getParent() != null && MediaCategory.Files == category
        && TextUtils.equals(uri.toString(), currentFolderUri.toString()))
      refresh();
  }

  /**
   * In selection mode the cell's selection is toggled; otherwise that cell becomes the only
   * selected item and the context menu is shown for the touched view. If no ancestor is a list or
   * grid cell, nothing happens.
   */
  public final void selectItemView(View view) {
    // Walk up to the list or grid cell that carries the holder
    View viewItem = view;
    while (viewItem != null && !(viewItem instanceof FileListCell)
        && !(viewItem instanceof FileGridCellItem))
      viewItem = (View) viewItem.getParent();
    if (viewItem != null) {
      ExplorerViewHolder holder = (ExplorerViewHolder) viewItem.getTag();
      if (selectMode) {
        handleItemClick(holder.entry);
      } else {
        selectedItem = holder.entry;
        selectedItems.clear();
        selectedItems.add(holder.entry);
        mainView.showContextMenu(view);
      }
    }
  }

  /**
   * Acts only with exactly one selected entry, so the loop sets toOpen once.
   */
  public final void openWith() {
    if (selectedItems.size() == 1) {
      Uri toOpen = null;
      for (IntPair entry : selectedItems) {
        if (category == MediaCategory.Files)
          toOpen = StorageManager.appendEntry(currentFolderUri, files.get(entry.second));
        else
          toOpen = mediaItems.get(entry.second).uri;
      }
      FileOpener.getInstance().openFileInfo(toOpen, mainView.activity);
    }
  }

  /**
   * Files entries are resolved against currentFolderUri and media items use their own URI; this
   * view becomes the observer before the confirmation dialog is shown.
   */
  public final void deleteSelected() {
    if (selectedItems.size() != 0) {
      List<Uri> selected = new ArrayList<Uri>();
      for (IntPair entry : selectedItems)
        if (category == MediaCategory.Files)
          selected.add(StorageManager.appendEntry(currentFolderUri, files.get(entry.second)));
        else
          selected.add(mediaItems.get(entry.second).uri);
      FileOpener.getInstance().setObserver(this);
      FileOpener.getInstance().confirmDelete(selected, (Activity) getContext());
    }
  }

  /**
   * Builds the same URI list as deleteSelected, but registers this view as the listener and opens
   * the action dialog.
   */
  public final void copySelected() {
    if (selectedItems.size() != 0) {
      List<Uri> selected = new ArrayList<Uri>();
      for (IntPair entry : selectedItems)
        if (category == MediaCategory.Files)
          selected.add(StorageManager.appendEntry(currentFolderUri, files.get(entry.second)));
        else
          selected.add(mediaItems.get(entry.second).uri);
      FileOpener.getInstance().setListener(this);
      FileOpener.getInstance().showActionDialog(selected, (Activity) getContext());

    }
  }

  public final boolean hasSelection() {
    return selectedItems.size() > 0;
  }

  public final void editSelected() {
    if (canEdit()) {
      Uri toEdit = null;
      for (IntPair entry : selectedItems) {
        if (category == MediaCategory.Files)
          toEdit = StorageManager.appendEntry(currentFolderUri, files.get(entry.second));
        else
          toEdit = mediaItems.get(entry.second).uri;
      }
      FileOpener.getInstance().setListener(this);
      FileOpener.getInstance().showImageDialog(toEdit, (Activity) getContext());
    }
  }

  /**
   * True only for exactly one selected entry; in Files that entry must not be a directory, while
   * any single media item qualifies.
   */
  public final boolean canEdit() {
    if (selectedItems.size() == 1) {
      if (category == MediaCategory.Files)
        return !files.get(selectedItems.get(0).second).isDirectory;
      return true;
    }
    return false;
  }

  public final boolean hasSelected() {
    return selectedItems.size() > 0;
  }

  public final List<IntPair> getSelectedItems() {
    return selectedItems;
  }

  public final boolean isSelectionActive() {
    return selectMode;
  }

  /**
   * Linear scan comparing both halves of each pair, since IntPair instances are created anew and
   * not shared.
   */
  boolean isSelected(IntPair entry) {
    for (IntPair item : selectedItems)
      if (item.first == entry.first && item.second == entry.second) {
        return true;
      }
    return false;
  }

  /**
   * The first value is always 0. isSelected and handleItemClick compare both values, so pairs
   * built elsewhere must follow the same rule.
   */
  public static IntPair itemAt(int position) {
    return new IntPair(0, position);
  }

  /**
   * Columns are fitted to the view's visible width with padding between them. For example, with a
   * width of 1080 and scaled values of 420 and 12: columns = 1092 / 432 = 2, and colWidth = (1080
   * - 12) / 2 - 12 = 522. A width narrower than one column gives 0 columns and leaves the grid as
   * it was.
   */
  final void updateColumns() {
    Rect rect = new Rect();
    getGlobalVisibleRect(rect);
    int desiredColumnWidth = StorageManager.scaleForDensity(140);
    int padding = StorageManager.scaleForDensity(4);
    if (category == MediaCategory.Photo) {
      desiredColumnWidth = StorageManager.scaleForDensity(100);
      padding = StorageManager.scaleForDensity(2);
    }
    int columns = (rect.width() + padding) / (desiredColumnWidth + padding);
    if (columns > 0) {
      int colWidth = (rect.width() - (columns - 1) * padding) / columns - padding;
      adapter.setColumnWidth(colWidth);
      adapter.setSpanCount(columns);
      gridView.setNumColumns(columns);
      gridView.setColumnWidth(colWidth);
      gridView.setHorizontalSpacing(padding);
      gridView.setVerticalSpacing(padding);
      gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }
  }

  /**
   * Selection mode toggles the entry. Otherwise a folder in Files is opened by pushing it onto the
   * history, and any other item opens in a viewer with all same-type items as a playlist.
   */
  void handleItemClick(IntPair entry) {
    int index = 0;
    if (selectMode) {

      // Only cells currently on screen are searched, so an entry whose cell is not visible returns
      // below with no change.
      int count = gridView.getChildCount();

      for (int i = 0; i < count; i++) {
        ViewGroup child = (ViewGroup) gridView.getChildAt(i);
        ExplorerViewHolder holder = (ExplorerViewHolder) child.getTag();

        if (holder.entry.first == entry.first && holder.entry.second == entry.second) {
          boolean selected = !isSelected(holder.entry);

          if (!selected) {
            // Removes only the first pair equal to the entry.
            for (int j = 0; j < selectedItems.size(); j++) {
              IntPair item = selectedItems.get(j);

              if (item.first == holder.entry.first && item.second == holder.entry.second) {
                selectedItems.remove(j);
                break;
              }

            }
          } else {
            selectedItems.add(holder.entry);
          }

          // Photo cells in grid mode show the checkbox in actionIcon2; other cells use actionIcon,
          // and list rows also swap their background colour.
          if (category == MediaCategory.Photo && gridMode) {
            if (selected)
              holder.actionIcon2.setImageResource(R.drawable.ic_checkbox_on);
            else
              holder.actionIcon2.setImageResource(R.drawable.ic_checkbox_off);
          } else {
            if (selected)
              holder.actionIcon.setImageResource(R.drawable.ic_checkbox_on);
            else
              holder.actionIcon.setImageResource(R.drawable.ic_checkbox_off);
            if (!gridMode) {
              if (selected)
                child.setBackgroundResource(R.color.list_select_bg);
              else
                child.setBackgroundResource(R.color.list_bg);
            }

          }

          // The main view's select-all state is on only when the selection count equals the live
          // list's size.
          if (selectedItems.size() == (category == MediaCategory.Files ? files.size()
              : mediaItems.size()))
            mainView.selectTab(true);
          else
            mainView.selectTab(false);

          if (selectionListener != null)
            selectionListener.onExplorerChanged(this);

          return;
        }

      }

      return;
    }

    if (category == MediaCategory.Files) {
      fabPanel.setVisibility(View.GONE);
      FileEntry clicked = files.get(entry.second);
      if (clicked.isDirectory) {

        LocationEntry nav = null;

        // Navigation needs a current history entry: the child URI is built from the top entry's
        // URI and pushed. With an empty history the click is ignored.
        if (mainView.history.size() > 0)
          nav = mainView.history.get(mainView.history.size() - 1);

        if (nav != null) {
          nav = new LocationEntry(nav.position, StorageManager.appendEntry(nav.uri, clicked));
          mainView.history.add(nav);
          loadFolder(nav.uri);
        }
        return;
      }
    }

    // uris collects every non-folder item of the clicked item's type, and itemIndex is the clicked
    // item's place among them. For example, with [folder, a.jpg, b.txt, c.jpg] and c.jpg clicked,
    // uris is [a.jpg, c.jpg] and itemIndex is 1.
    ArrayList<Uri> uris = new ArrayList<Uri>();
    int itemIndex = 0;
    Intent intent;
    FileType type;
    Uri uri;
    if (category == MediaCategory.Files) {
      // The playlist URIs are built from the top history entry's URI, while the clicked item's own
      // URI uses currentFolderUri.
      LocationEntry nav = mainView.history.get(mainView.history.size() - 1);
      FileEntry selected = files.get(entry.second);
      type = StorageManager.getFileType(selected.name);
      uri = StorageManager.appendEntry(currentFolderUri, selected);
      for (FileEntry item : files) {
        if (!item.isDirectory && type == StorageManager.getFileType(item.name)) {
          if (selected == item)
            itemIndex = index;
          uris.add(StorageManager.appendEntry(nav.uri, item));
          index++;
        }
      }
    } else {
      MediaItem selected = mediaItems.get(entry.second);
      uri = selected.uri;
      type = StorageManager.getFileType(selected.path);
      for (MediaItem item : mediaItems) {
        if (type == StorageManager.getFileType(item.path)) {
          if (selected == item)
            itemIndex = index;
          uris.add(item.uri);
          index++;
        }
      }
    }

    if (FileType.Video == type) {
      intent = new Intent(getContext(), VideoActivity.class);
    } else if (FileType.Audio == type) {
      // Audio playback starts on the shared player with the playlist before the music screen
      // opens.
      intent = new Intent(getContext(), MusicActivity.class);
      AudioPlayer.getInstance().playList(uris, itemIndex);
    } else if (FileType.Picture == type) {
      intent = new Intent(getContext(), PhotoActivity.class);
    } else if (FileType.Html == type || FileType.Text == type) {
      intent = new Intent(getContext(), WebViewActivity.class);
    } else {
      intent = null;
    }

    // Known types open their viewer under request code 512; any other type goes to FileOpener with
    // the default share type.
    if (intent != null) {
      intent.putExtra("urls", uris);
      intent.putExtra("index", itemIndex);
      mainView.activity.startActivityForResult(intent, 512);
    } else {
      FileOpener.getInstance().openFile(uri, (Activity) getContext(), ShareType.DEFAULT);
    }
  }

  public final void selectAll(boolean value) {
    if (value) {

      selectedItems.clear();

      // The outer loop runs once with i = 0, so every pair follows itemAt's rule of a first value
      // of 0 and compares equal to the cells' pairs.
      for (int i = 0; i <= 0; i++)
        for (int j = 0; j < (category == MediaCategory.Files ? files.size() : mediaItems.size()); j++)
          selectedItems.add(new IntPair(i, j));
    } else {
      selectedItems.clear();
    }

    if (selectionListener != null)
      selectionListener.onExplorerChanged(this);

    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onAttachedToWindow() {
    attached = true;
    super.onAttachedToWindow();
    // Registers this view with MediaCache for URI changes and as FileOpener's callback;
    // onDetachedFromWindow removes both.
    MediaCache.getInstance().addListener(this);
    FileOpener.getInstance().setCallback(this);
  }

  /**
   * Only Files and Photo show the panel, and never in selection mode. Removing any pending show
   * first means repeated touches leave one pending post, which fires 1000 ms after the latest
   * touch.
   */
  final void showFabDelayed() {
    if ((category == MediaCategory.Files || category == MediaCategory.Photo) && !selectMode) {
      if (fabPanel.getVisibility() != View.VISIBLE) {
        fabPanel.setMode(category);
        handler.removeCallbacks(showFabRunnable);
        handler.postDelayed(showFabRunnable, 1000);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    showFabDelayed();
    return super.onTouchEvent(event);
  }

  /**
   * Ignored outside Files. The list is emptied and the adapter notified before the scan starts, so
   * old entries are not shown for the new folder.
   */
  public final void loadFolder(Uri uri) {
    if (category == MediaCategory.Files) {

      if (fabPanel.getVisibility() == View.VISIBLE)
        fabPanel.setVisibility(View.GONE);

      files.clear();
      adapter.notifyDataSetChanged();
      currentFolderUri = uri;
      loadTimestamp = System.currentTimeMillis();
      new FileScanTask(this).execute(loadTimestamp);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    attached = false;
    MediaCache.getInstance().removeListener(this);
    FileOpener.getInstance().setCallback(null);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (changed && gridMode) {
      // The delay lets the new size show in getGlobalVisibleRect before the columns are
      // recomputed. Notifying the adapter then rebuilds the cells at the new width.
      handler.postDelayed(layoutRunnable, 50);
    }
  }

  /**
   * Reloads one cell's thumbnail when an item's URI changes. In Files the URI must start with the
   * current folder's string and its remainder must contain no slash and equal an entry name; in
   * media categories the file type must match the category and the URI must equal an item's.
   */
  @Override
  public final void onUriChanged(Uri uri) {
    int index = -1;
    if (category == MediaCategory.Files) {
      String folder = currentFolderUri.toString();
      String path = uri.toString();
      if (!path.startsWith(folder))
        return;
      String name = path.substring(folder.length());
      if (name.indexOf("/") >= 0)
        return;
      for (int i = 0; i < files.size(); i++) {
        if (TextUtils.equals(files.get(i).name, name)) {
          index = i;
          break;
        }
      }
    } else {

      FileType type = StorageManager.getFileType(uri.getPath());
      if ((type == FileType.Video && category != MediaCategory.Video)
          || (type == FileType.Picture && category != MediaCategory.Photo)
          || (type == FileType.Audio && category != MediaCategory.Audio))
        return;
      String path = uri.toString();
      for (int i = 0; i < mediaItems.size(); i++) {
        if (TextUtils.equals(path, mediaItems.get(i).uri.toString())) {
          index = i;
          break;
        }
      }
    }
    // Only a visible cell for that index is updated, and only when the thumbnail file already
    // exists on disk; otherwise nothing is redrawn.
    if (index != -1) {
      ExplorerViewHolder holder = null;
      for (int i = 0; i < gridView.getChildCount(); i++) {
        holder = (ExplorerViewHolder) gridView.getChildAt(i).getTag();
        if (holder.entry.second == index)
          break;
        else
          holder = null;
      }

      if (holder != null) {
        String cachePath = StorageManager.getInstance().getThumbnailPath(uri);

        if (new File(cachePath).exists()) {
          holder.thumbnail.loadImage(cachePath, ImageView.ScaleType.CENTER_CROP);
        }

      }
    }
  }
}
