/*
 * Lists one folder of a WebDAV server or local file system, or the media catalog's music or video
 * entries for that host. FileExplorerAdapter.load reads the folder named by the "url" extra on a
 * worker thread and posts it to handler as MSG_RELOAD_DATA, which swaps it into the adapter on the
 * main thread. The state field picks which list the rows and index-based actions use. Overlays on
 * content_view set lockingFileList, which reroutes list touches to onTouchEvent so a quick outside
 * tap closes them. Edit panel actions read the row index kept in the panel tag, and folder
 * creation and deletion report back through handler.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.WiDriveActivity;
import com.beltevia.mobilelite.common.FileItem;
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Setting.FileType;
import com.beltevia.mobilelite.common.Utils;
import com.beltevia.mobilelite.common.ViewState;
import com.beltevia.mobilelite.configurations.ConfigurationActivity;
import com.beltevia.mobilelite.file.FileHandle.OpenType;
import com.beltevia.mobilelite.help.HelpActivity;
import com.beltevia.mobilelite.media.MediaCenter;
import com.beltevia.mobilelite.media.MediaMetadata;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.music.MusicPlayerView;
import com.beltevia.mobilelite.music.PlaybackState;
import com.beltevia.mobilelite.photo.PhotoActivity;
import com.beltevia.mobilelite.photo.PhotoGalleryView;
import com.beltevia.mobilelite.photo.PhotoNotification;
import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MenuItemSelectListener;
import com.beltevia.mobilelite.webdav.WebDAVClient;
import com.beltevia.mobilelite.webdav.WebDAVClient.WebDAVError;
import com.beltevia.mobilelite.webview.WebViewActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One screen per folder: opening a subfolder starts another instance for result. The implemented
 * interfaces let the function menu, the photo gallery, the new-folder dialog, the transfer queue
 * and the folder-change notifier call back into this activity.
 */
public class FileExplorerActivity extends Activity implements
        MenuItemSelectListener, PhotoNotification,
        NewFolderDialog.NewFolderListener, TransferringTaskListener, OnUriPickedListener {

    private static final String TAG = "FileExplorerActivity";

    /**
     * A child screen that finishes with this result code makes this one set the same result and
     * finish as well, so a stack of nested folder screens unwinds in one go.
     */
    private static final int ACTIVITY_RESULT_BACKTODEVICES = 256;

    /**
     * Codes read by handler. Worker threads post codes 1 to 5. MSG_VOLUME_CHANGED is sent to
     * itself by onKeyDown, 50 ms after a volume key, to refresh the player overlay.
     */
    private static final int MSG_RELOAD_DATA = 1;
    private static final int MSG_CONNECTION_ERROR = 2;
    private static final int MSG_PARSE_ERROR = 3;
    private static final int MSG_FAILED_TO_CREATE_FOLDER = 4;
    private static final int MSG_FAILED_TO_DELETE_FILE = 5;
    private static final int MSG_VOLUME_CHANGED = 512;

    /**
     * Ids given to the function menu rows by showFunctionMenu and matched again in
     * onMenuItemSelected. The order of the constants does not decide the order of the rows.
     */
    private static final int MENU_SEARCH = 1;
    private static final int MENU_NEW_FOLDER = 2;
    private static final int MENU_HELP = 3;
    private static final int MENU_SETTINGS = 4;

    private TextView textTitle;

    private ImageButton tab_file;
    private ImageButton tab_music;
    private ImageButton tab_video;
    private ImageButton tab_photo;
    private ImageButton tab_now_playing;
    private ImageButton tab_more;

    private ProgressBar loading_indicator;
    /**
     * The transfer strip stays package-visible. transferringListChanged shows it only while
     * FileHandle holds tasks, and transferringStatusChanged fills the bar and the remaining-count
     * label.
     */
    RelativeLayout panel_transfer;
    ProgressBar progress_bar_transfer;
    ImageButton button_cancel_transfer;
    TextView label_remain_task;
    private EditText text_search;

    private LinearLayout panel_search;
    private RelativeLayout panel_edit;

    private PhotoGalleryView galleryView;
    private MusicPlayerView musicView;

    /**
     * Set in onDestroy. handler then drops every message, because worker threads started earlier
     * may still post after the views are gone.
     */
    public boolean disposing;

    private ListView lstFiles;
    FileExplorerAdapter adapter;

    /**
     * True while the player, function menu or edit panel is attached. While it is true, list item
     * clicks are ignored and raw list touches go to onTouchEvent instead of the ListView. Only
     * hideOverlayViews sets it back to false.
     */
    public boolean lockingFileList;

    /**
     * Becomes true on the first MSG_RELOAD_DATA. Until then getCount reports only the back row
     * while a load runs, so no stale rows are drawn.
     */
    private boolean inited;

    /**
     * url is the folder this screen shows. baseURL keeps only its scheme, host and port and is the
     * root for media catalog paths.
     */
    private Uri url;
    private Uri baseURL;
    /**
     * Rows for the Music and Video states. onTabSelected replaces the whole list from MediaCenter,
     * and positions in it are used as item indexes with no back-row offset.
     */
    private List<MediaMetadata> metadataItems;

    /**
     * Last measured size of content_view. The global layout listener compares against it so the
     * edit panel is moved only when the size really changes.
     */
    private Rect contentRect;

    /**
     * Decides the source of the list rows: the folder listing in File state, metadataItems in
     * Video or Audio state. Photo state covers the list with the gallery view.
     */
    private ViewState state;

    private com.beltevia.mobilelite.view.Menu functionMenu;

    private boolean uneditable_root;

    /**
     * Created on the main thread with the activity, so every message and posted runnable from
     * worker threads runs here on the UI thread. The checks below are independent ifs, so each
     * message matches exactly one branch by its what value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (disposing) {
                Log.e(TAG, "Activity disposed.");
                return;
            }
            // A reload with a null obj, sent by the loader's exception path, keeps the current
            // rows but still clears loading and hides the spinner, so the screen does not stay in
            // loading state.
            if (msg.what == MSG_RELOAD_DATA && lstFiles != null) {
                Log.d(TAG, "Update UI List");
                FileExplorerActivity.this.adapter.loading = false;
                if (msg.obj != null) {
                    adapter.items.clear();
                    adapter.items.addAll((List<FileItem>) msg.obj);
                }
                // The first reload, even an empty one, lifts getCount out of its back-row-only
                // loading mode.
                if (!FileExplorerActivity.this.inited) {
                    FileExplorerActivity.this.inited = true;
                }
                // notifyDataSetChanged makes the ListView ask getCount and getView again, which
                // now read the swapped items.
                adapter.notifyDataSetChanged();
                lstFiles.requestLayout();
                loading_indicator.setVisibility(View.GONE);
            }
            if (msg.what == MSG_CONNECTION_ERROR) {
                // The local url shadows the field of the same name. The server lookup names the
                // server in the dialog title, for example "<connection error text> My NAS".
                Uri url = FileExplorerActivity.this.url;
                ServerItem server = Setting.sharedInstance().getWebDAVItem(url);
                if (url == null) {
                    return;
                }
                String title = Setting.getString(R.string.dav_connection_error);
                title += " " + server.getTitle();
                String dlgOK = getResources().getString(R.string.dialog_button_ok);
                Dialog dlg = new AlertDialog.Builder(FileExplorerActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(title)
                        .setPositiveButton(dlgOK, new DialogInterface.OnClickListener() {
                            // FLAG_ACTIVITY_CLEAR_TOP closes every activity above an existing
                            // WiDriveActivity in the task, so this screen and all parent folder
                            // screens go away together.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                FileExplorerActivity act = FileExplorerActivity.this;
                                Intent intent = new Intent(act, WiDriveActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                act.startActivity(intent);
                            }
                        })
                        .create();

                dlg.show();
            }
            // Same recovery as the connection error: OK returns to WiDriveActivity and clears the
            // folder screens above it.
            if (msg.what == MSG_PARSE_ERROR) {
                String dlgOK = getResources().getString(R.string.dialog_button_ok);
                Dialog dlg = new AlertDialog.Builder(FileExplorerActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.dav_parse_error)
                        .setPositiveButton(dlgOK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                FileExplorerActivity act = FileExplorerActivity.this;
                                Intent intent = new Intent(act, WiDriveActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                act.startActivity(intent);
                            }
                        })
                        .create();
                dlg.show();
            }
            // A title-only dialog with no buttons, so the user closes it by cancelling it, for
            // example with the back key.
            if (msg.what == MSG_FAILED_TO_CREATE_FOLDER) {
                String dlgOK = getResources().getString(R.string.dialog_button_ok);
                Dialog dlg = new AlertDialog.Builder(FileExplorerActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.failedToCreateFolder)
                        .create();
                dlg.show();
            }
            // Sent by the delete thread when the WebDAV delete or the local delete returns false
            // or throws. The list is left untouched.
            if (msg.what == MSG_FAILED_TO_DELETE_FILE) {
                String dlgOK = getResources().getString(R.string.dialog_button_ok);
                Dialog dlg = new AlertDialog.Builder(FileExplorerActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.failedToDeleteFile)
                        .create();
                dlg.show();
            }
            if (msg.what == MSG_VOLUME_CHANGED) {
                FileExplorerActivity.this.updateVolumeView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.disposing = false;

        url = (Uri) getIntent().getExtras().get("url");
        uneditable_root = false;
        if ("webdav".equalsIgnoreCase(url.getScheme())) {
            List<String> pathComponents = url.getPathSegments();
            if (pathComponents.size() == 0) {
                uneditable_root = true;
            }
        }

        baseURL = Uri.parse(url.getScheme() + "://" + url.getHost() + (url.getPort() > 0 ? ":" + url.getPort() : "") + "/");
        metadataItems = new ArrayList<MediaMetadata>();
        setContentView(R.layout.view_file_explorer);
        lstFiles = (ListView) findViewById(R.id.lstFiles);
        lstFiles.setOnItemClickListener(onItemClickListener);
        // The listener always returns true, so it controls every touch itself. Unlocked, the event
        // goes to the ListView as usual. Locked, it goes to the activity's onTouchEvent, which
        // closes overlays on a quick tap outside them, and the list neither scrolls nor clicks.
        lstFiles.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!FileExplorerActivity.this.lockingFileList)
                    FileExplorerActivity.this.lstFiles.onTouchEvent(event);
                else
                    FileExplorerActivity.this.onTouchEvent(event);
                return true;
            }
        });
        // The adapter must exist before setAdapter, because the ListView calls getCount at once.
        // Its state read stays valid, since getCount takes the File branch while state is still
        // null.
        adapter = new FileExplorerAdapter(this);
        inited = false;
        lstFiles.setAdapter(adapter);

        FileHandle.sharedInstance();
        // A long press on a row now reaches onCreateContextMenu, which opens the edit panel
        // instead of adding menu entries.
        registerForContextMenu(lstFiles);
        // Installs the custom title layout requested before setContentView.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.wt_file_explorer);

        this.textTitle = (TextView) this.findViewById(R.id.label_title);

        tab_file = (ImageButton) this.findViewById(R.id.tab_file);
        tab_music = (ImageButton) this.findViewById(R.id.tab_music);
        tab_video = (ImageButton) this.findViewById(R.id.tab_video);
        tab_photo = (ImageButton) this.findViewById(R.id.tab_photo);
        tab_now_playing = (ImageButton) this.findViewById(R.id.tab_now_playing);
        tab_more = (ImageButton) this.findViewById(R.id.tab_more);

        loading_indicator = (ProgressBar) this.findViewById(R.id.loading_indicator);
        this.progress_bar_transfer = (ProgressBar) this.findViewById(R.id.progress_bar_transfer);
        this.text_search = (EditText) this.findViewById(R.id.text_search);
        this.text_search.setOnEditorActionListener(this.onEditorAction);
        this.button_cancel_transfer = (ImageButton) this.findViewById(R.id.button_cancel_transfer);
        this.label_remain_task = (TextView) this.findViewById(R.id.label_remain_task);
        this.panel_search = (LinearLayout) this.findViewById(R.id.panel_search);
        this.panel_transfer = (RelativeLayout) this.findViewById(R.id.panel_transfer);

        // transferringStatusChanged multiplies the task progress by 1000, so this maximum turns a
        // progress of 0.375 into 375.
        this.progress_bar_transfer.setMax(1000);
        this.button_cancel_transfer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FileHandle.sharedInstance().cancelTransferring();
            }
        });

        tab_file.setOnClickListener(onTabButtonClicked);
        tab_music.setOnClickListener(onTabButtonClicked);
        tab_video.setOnClickListener(onTabButtonClicked);
        tab_photo.setOnClickListener(onTabButtonClicked);
        tab_now_playing.setOnClickListener(onTabButtonClicked);
        tab_more.setOnClickListener(onTabButtonClicked);

        setTitle();

        contentRect = new Rect();
        this.state = ViewState.File;

        // The spinner stays up until handler processes the first MSG_RELOAD_DATA, whether from a
        // successful load or from the exception path.
        this.loading_indicator.setVisibility(View.VISIBLE);

        View contentView = this.findViewById(R.id.content_view);
        // The listener fires on every layout pass and keeps the edit panel beside its row after
        // rotation or resize. onDestroy removes it again through the same field.
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Loads the plain folder listing. onResume posts it with a 500 ms delay, and onDestroy removes
     * any pending run.
     */
    Runnable mHideRunnable = new Runnable() {
        public void run() {
            FileExplorerActivity.this.adapter.load(ViewMode.All);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        FileHandle.sharedInstance().setOnFolderChangedListener(this);
        if (FileHandle.taskAdded || this.state == ViewState.Photo) {
        } else {
            handler.postDelayed(mHideRunnable, 500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileHandle.sharedInstance().setOnFolderChangedListener(null);
    }

    @Override
    protected void onDestroy() {
        View contentView = this.findViewById(R.id.content_view);
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.removeGlobalOnLayoutListener(globalLayoutListener);
        if (galleryView != null)
            galleryView.setNotificator(null);
        hideGalleryView();
        adapter.disposing = true;
        this.disposing = true;
        handler.removeCallbacks(mHideRunnable);
        lstFiles = null;
        super.onDestroy();
    }

    /**
     * Detaches the gallery and stops its media notifications, but keeps the instance so
     * showGalleryView can attach it again without inflating it anew.
     */
    private void hideGalleryView() {
        if (galleryView != null && galleryView.getParent() != null) {
            RelativeLayout contentView = (RelativeLayout) findViewById(R.id.content_view);
            contentView.removeView(galleryView);
            MediaCenter.instance().removeMediaNotification(galleryView);
        }
    }

    /**
     * Inflates the gallery once, with baseURL as its root and this activity as the receiver of
     * onShowPhotoAt. Each time it is attached it fills content_view, is refreshed and is
     * registered with MediaCenter, which hideGalleryView undoes.
     */
    private void showGalleryView() {
        hideOverlayViews();
        if (galleryView == null) {
            galleryView = (PhotoGalleryView) LayoutInflater.from(this)
                    .inflate(R.layout.view_photo_gallery, null);
            String host = url.getHost();
            galleryView.setBaseURL(baseURL);
            galleryView.setNotificator(this);
        }
        if (galleryView.getParent() == null) {
            RelativeLayout contentView = (RelativeLayout) this
                    .findViewById(R.id.content_view);

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            contentView.addView(galleryView, layout);
            galleryView.refresh();
            MediaCenter.instance().addMediaNotification(galleryView);
        }
    }

    /**
     * Inflated once and attached at the top right. The volume, player state and track info are
     * pulled before and after registering with AudioPlayer, so the view is current as soon as it
     * appears. hideOverlayViews must remove the listener again.
     */
    private void showMusicPlayerView() {
        hideOverlayViews();
        if (musicView == null) {
            musicView = (MusicPlayerView) LayoutInflater.from(this)
                    .inflate(R.layout.view_music_player, null);
        }
        if (musicView.getParent() == null) {
            musicView.updateVolume();
            musicView.audioPlayerStateChanged();
            RelativeLayout contentView = (RelativeLayout) FileExplorerActivity.this
                    .findViewById(R.id.content_view);

            // Width rule: if the short screen side is more than 400 in scaled-density units, the
            // view is fixed at 320 units, otherwise it fills the width. Example: 1080 px at
            // scaledDensity 3 gives 360, so it fills. 1600 px at 2 gives 800, so it is 640 px.
            int h = Setting.getScreenPixel(152);
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            int w = Math.min(metrics.heightPixels, metrics.widthPixels);
            if (((double) w / metrics.scaledDensity) > 400) {
                w = (int) (320 * metrics.scaledDensity);
            } else {
                w = ViewGroup.LayoutParams.FILL_PARENT;
            }
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    w, h);
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            contentView.addView(musicView, layout);

            AudioPlayer.getInstance().addListener(musicView);
            musicView.audioPlayerUpdateMetaInfo();
            this.lockingFileList = true;
        }
    }

    /**
     * The rows depend on the screen. Search is always listed but works only in File state. New
     * Folder is listed unless at the WebDAV root, again working only in File state. Settings and
     * Help appear only for WebDAV. The height is row count times row height, so four rows at 38
     * units need 152 units.
     */
    private void showFunctionMenu() {
        hideOverlayViews();
        if (functionMenu == null) {
            functionMenu = new com.beltevia.mobilelite.view.Menu(this);
            functionMenu.setListener(this);
        }
        if (functionMenu.getParent() == null) {
            RelativeLayout contentView = (RelativeLayout) FileExplorerActivity.this
                    .findViewById(R.id.content_view);
            ArrayList<MenuItemData> menus = new ArrayList<MenuItemData>();
            menus.add(menuItem(MENU_SEARCH, R.string.search, state == ViewState.File));
            if (!uneditable_root)
                menus.add(menuItem(MENU_NEW_FOLDER, R.string.newfolder, state == ViewState.File));
            if (url.getScheme().equalsIgnoreCase("webdav")) {
                menus.add(menuItem(MENU_SETTINGS, R.string.settings, true));
                menus.add(menuItem(MENU_HELP, R.string.help, true));
            }
            int w = Setting.getScreenPixel(130);
            int h = Setting.getScreenPixel(38);

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                    w, menus.size() * h);
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            contentView.addView(functionMenu, layout);
            functionMenu.setMargins(0, 0, -1, -1);
            functionMenu.setItemWidth(w);
            functionMenu.setItemHeight(h);
            functionMenu.setItems(menus);
            this.lockingFileList = true;
        }
    }

    /**
     * A function menu row: the title without an icon, and whether a tap on it does anything.
     */
    private static MenuItemData menuItem(int id, int titleRes, boolean enabled) {
        MenuItemData item = new MenuItemData(id, titleRes, -1, false);
        item.enabled = enabled;
        return item;
    }

    /**
     * contentRect starts empty, so the first real layout always counts as a change. When the panel
     * is not attached, layoutPanelEdit does nothing.
     */
    private OnGlobalLayoutListener globalLayoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            FileExplorerActivity activity = FileExplorerActivity.this;
            View contentView = activity.findViewById(R.id.content_view);

            Rect oldRect = activity.contentRect;
            Rect rect = new Rect();
            contentView.getGlobalVisibleRect(rect);

            int oldW = oldRect.right - oldRect.left;
            int oldH = oldRect.bottom - oldRect.top;
            int w = rect.right - rect.left;
            int h = rect.bottom - rect.top;

            // Only width and height are compared, so a pure shift of position with the same size
            // does not move the panel.
            if (w != oldW || h != oldH) {
                activity.contentRect = rect;
                layoutPanelEdit();
            }
        }
    };

    /**
     * Keeps the edit panel next to its row after a size change. The panel tag and each row's edit
     * button tag both hold an item index. Only visible edit buttons are matched, which skips the
     * back row. If the row is not among the current children, all overlays are closed.
     */
    private void layoutPanelEdit() {
        if (panel_edit != null && panel_edit.getParent() != null) {
            // The tag is the item index stored by showEditPanel. For the File state it is the
            // adapter item index, which is one less than the list position because of the back
            // row.
            int index = Integer.valueOf(panel_edit.getTag().toString());
            RelativeLayout contentView = (RelativeLayout) this.findViewById(R.id.content_view);
            View cell = null;
            for (int i = 0; i < lstFiles.getChildCount(); i++) {
                View child = lstFiles.getChildAt(i);
                if (child != null) {
                    View action = child.findViewById(R.id.list_item_edit);
                    if (action != null && action.getVisibility() == View.VISIBLE) {
                        int p = Integer.valueOf(action.getTag().toString());
                        if (p == index) {
                            cell = child;
                            break;
                        }
                    }
                }
            }
            if (cell == null) {
                hideOverlayViews();
                return;
            }

            Rect windowRect = new Rect();
            Rect r = new Rect();
            contentView.getGlobalVisibleRect(windowRect);
            // getDrawingRect gives the row height in local coordinates, and getGlobalVisibleRect
            // then gives its on-screen bounds, so height and r describe the same row.
            cell.getDrawingRect(r);
            int height = r.bottom - r.top;
            cell.getGlobalVisibleRect(r);
            // The panel goes under the row if it fits, otherwise over it. Example: content 100 to
            // 900 and row 300 to 356 (height 56) give bottom 412, so the top margin is 412-56-100
            // = 256 and the panel starts at 356. A row at 860 to 916 gives 972 > 900, so bottom
            // becomes 860 and the margin 704, putting the panel at 804 to 860.
            int bottom = r.bottom + height;
            if (bottom > windowRect.bottom) {
                bottom = r.top;
            }
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    Setting.getScreenPixel(56));
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout.setMargins(0, bottom - height - windowRect.top, 0, 0);
            panel_edit.setLayoutParams(layout);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release within 500 ms of the down event counts as a tap. Longer presses and moves
        // are ignored, and the method always returns true.
        long t = SystemClock.uptimeMillis() - event.getDownTime();
        if (t < 500 && event.getAction() == MotionEvent.ACTION_UP) {
            Log.d(TAG, "onTouchEvent: " + t);
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // Each overlay that has ever been created writes its bounds into the same rect, so the
            // last non-null one checked (player, then panel, then menu in reverse order) decides
            // the hit area. An empty rect leaves everything open.
            Rect rect = new Rect();
            if (this.functionMenu != null) {
                this.functionMenu.getGlobalVisibleRect(rect);
            }
            if (this.panel_edit != null) {
                this.panel_edit.getGlobalVisibleRect(rect);
            }
            if (this.musicView != null) {
                this.musicView.getGlobalVisibleRect(rect);
            }
            if (rect.width() > 0 && !rect.contains(x, y)) {
                this.hideOverlayViews();
            }
        }
        return true;
    }

    /**
     * index is an item index in the current state's list, not a list position. All other overlays
     * are closed first, and the panel is inflated only once. If the row is not among the visible
     * children the method returns early: the panel stays hidden and its buttons are not rewired.
     */
    private void showEditPanel(int index) {
        hideOverlayViews();

        if (panel_edit == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            panel_edit = (RelativeLayout) inflater.inflate(R.layout.view_panel_edit_file, null);
        }
        if (panel_edit.getParent() == null) {
            RelativeLayout contentView = (RelativeLayout) FileExplorerActivity.this
                    .findViewById(R.id.content_view);
            View cell = null;
            // The back row's edit button is hidden, so only visible edit buttons are matched.
            for (int i = 0; i < lstFiles.getChildCount(); i++) {
                View child = lstFiles.getChildAt(i);
                if (child != null) {
                    View action = child.findViewById(R.id.list_item_edit);
                    if (action != null && action.getVisibility() == View.VISIBLE) {
                        int p = Integer.valueOf(action.getTag().toString());
                        if (p == index) {
                            cell = child;
                            break;
                        }
                    }
                }
            }
            if (cell == null) {
                return;
            }
            Rect windowRect = new Rect();
            Rect r = new Rect();
            contentView.getGlobalVisibleRect(windowRect);
            cell.getDrawingRect(r);
            int height = r.bottom - r.top;
            cell.getGlobalVisibleRect(r);
            int bottom = r.bottom + height;
            if (bottom > windowRect.bottom) {
                bottom = r.top;
            }
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    Setting.getScreenPixel(56));
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout.setMargins(0, bottom - height - windowRect.top, 0, 0);
            contentView.addView(panel_edit, layout);
            // The tag is set only after the panel is attached. The share, send, copy and delete
            // handlers read it later, and it survives hideOverlayViews.
            panel_edit.setTag(index);
            this.lockingFileList = true;
        }
        boolean isDirectory = false;
        boolean isPhoto;
        // In media states there are no directories, so isDirectory stays false and only the path's
        // file type counts.
        if (this.state == ViewState.File) {
            FileItem item = adapter.getItems().get(index);
            isDirectory = item.isDirectory();
            isPhoto = (Setting.detectFileType(item.getName()) == FileType.Picture);
        } else {
            isPhoto = (Setting.detectFileType(metadataItems.get(index).getPath()) == FileType.Picture);
        }

        // The type comes from the name alone, so a folder named like "trip.jpg" would count as a
        // picture. A directory is therefore never treated as a photo.
        if (isDirectory && isPhoto) {
            isPhoto = false;
        }

        // Facebook
        View button = panel_edit.findViewById(R.id.rl_facebook);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postToFacebook();
            }
        });
        button = panel_edit.findViewById(R.id.tab_facebook);
        // INVISIBLE rather than GONE keeps the icon's space, so the other panel buttons keep their
        // positions whichever ones are shown.
        if (isPhoto)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.INVISIBLE);

        // Tweet
        button = panel_edit.findViewById(R.id.rl_tweet);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tweet();
            }
        });
        button = panel_edit.findViewById(R.id.tab_tweet);
        if (isPhoto)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.INVISIBLE);

        // Send
        button = panel_edit.findViewById(R.id.rl_send);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendFile();
            }
        });
        button = panel_edit.findViewById(R.id.tab_send);
        // Send is hidden for directories. Copy and Delete are wired for every item, and deleteFile
        // itself acts only in File state.
        if (!isDirectory)
            button.setVisibility(View.VISIBLE);
        else
            button.setVisibility(View.INVISIBLE);

        // Copy
        button = panel_edit.findViewById(R.id.rl_copy);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                copyFileTo();
            }
        });

        // delete
        button = panel_edit.findViewById(R.id.rl_delete);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteFile();
            }
        });
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideKeyboard() {
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Detaches whichever overlays are attached. The player is also unregistered from AudioPlayer,
     * which pairs with the addListener in showMusicPlayerView. Tab selection is left as it is, and
     * lockingFileList is always cleared, even when nothing was attached.
     */
    public void hideOverlayViews() {
        RelativeLayout contentView = (RelativeLayout) FileExplorerActivity.this
                .findViewById(R.id.content_view);
        if (musicView != null && musicView.getParent() != null) {
            AudioPlayer.getInstance().removeListener(musicView);
            contentView.removeView(musicView);
        }
        if (functionMenu != null && functionMenu.getParent() != null) {
            contentView.removeView(functionMenu);
        }
        if (panel_edit != null && panel_edit.getParent() != null) {
            contentView.removeView(panel_edit);
        }
        this.lockingFileList = false;
    }

    private OnEditorActionListener onEditorAction = new OnEditorActionListener() {
        // The keyboard is hidden on every editor action. A search starts only for a non-null
        // key-down event with non-empty trimmed text, so an action that arrives with a null event
        // starts nothing. Returning false leaves the default editor handling in place.
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            FileExplorerActivity activity = FileExplorerActivity.this;
            activity.hideKeyboard();
            String text = v.getText().toString().trim();

            if (text.length() > 0 && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                Intent intent = new Intent();
                intent.setClass(activity, FileSearchActivity.class);
                intent.putExtra("url", FileExplorerActivity.this.url);
                intent.putExtra("keyword", text);
                // Started for result, so a back-to-devices code from the search screen unwinds
                // through onActivityResult.
                activity.startActivityForResult(intent, 0);
            }
            return false;
        }
    };

    private OnClickListener onTabButtonClicked = new OnClickListener() {
        public void onClick(View v) {
            FileExplorerActivity activity = FileExplorerActivity.this;
            activity.onTabSelected((ImageButton) v);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        // Position 0 is the back row and closes this screen, which returns to the parent folder.
        // Every other position maps to item position - 1.
        private void onFileItemClick(AdapterView<?> l, View v, int position, long id) {
            FileExplorerActivity activity = FileExplorerActivity.this;
            if (position == 0) {
                activity.finish();
                return;
            }
            final int index = position - 1;
            FileItem item = activity.adapter.items.get(index);
            Intent intent = null;
            Uri newUrl = Setting.urlWithFullPath(activity.url, item);
            // A subfolder opens a new instance of this activity for the child URL. The result
            // request lets ACTIVITY_RESULT_BACKTODEVICES pass up the stack.
            if (item.isDirectory()) {
                intent = new Intent();
                intent.setClass(activity, FileExplorerActivity.class);
                intent.putExtra("url", newUrl);
            } else {
                FileType fileType = Setting.detectFileType(newUrl);
                if (fileType == FileType.Picture) {
                    // Builds the list of non-directory pictures and finds the tapped one's rank in
                    // it. Example: items [dir, a.jpg, b.mp3, c.jpg] with c.jpg tapped (index 3)
                    // give [a.jpg, c.jpg] and selected = 1. The list travels through Setting's
                    // shared instance, and only the index goes in the intent.
                    ArrayList<Uri> items = new ArrayList<Uri>();
                    int selected = 0;
                    int count = 0;
                    for (int i = 0; i < activity.adapter.items.size(); i++) {
                        FileItem fitem = activity.adapter.items.get(i);
                        if (!fitem.isDirectory()
                                && Setting.detectFileType(fitem.getName()) == FileType.Picture) {
                            items.add(Setting.urlWithFullPath(activity.url, fitem));
                            if (i == index) {
                                selected = count;
                            }
                            count++;
                        }
                    }
                    intent = new Intent();
                    intent.setClass(activity, PhotoActivity.class);
                    Setting.sharedInstance().setPhotoItems(items);
                    intent.putExtra("index", selected);
                }
                if (fileType == FileType.Audio) {
                    // Same ranking for audio files. The whole folder's audio queue is handed to
                    // AudioPlayer starting at the tapped file, then the now-playing tab is shown
                    // and the player overlay opened. No intent is built.
                    ArrayList<Uri> items = new ArrayList<Uri>();
                    int selected = 0;
                    int count = 0;
                    for (int i = 0; i < activity.adapter.items.size(); i++) {
                        FileItem fitem = activity.adapter.items.get(i);
                        if (!fitem.isDirectory()
                                && Setting.detectFileType(fitem.getName()) == FileType.Audio) {
                            items.add(Setting.urlWithFullPath(activity.url, fitem));
                            if (i == index) {
                                selected = count;
                            }
                            count++;
                        }
                    }
                    AudioPlayer player = AudioPlayer.getInstance();
                    player.playList(items, selected);
                    activity.tab_now_playing.setVisibility(View.VISIBLE);
                    activity.onTabSelected(activity.tab_now_playing);
                }
                if (fileType == FileType.Video) {
                    // videos below 2 GB are played without a warning
                    if (item.getSize() < 2147483648L) {
                        AudioPlayer.getInstance().stop();
                        Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(newUrl));
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        intent.setDataAndType(videoUri, "video/*");
                    } else {
                        final Uri movieUrl = newUrl;
                        // For large files the dialog asks first and the activity starts from its
                        // buttons, so intent stays null on this path. The second button also saves
                        // the no-warning setting, so later large videos take the else branch below
                        // and start at once.
                        if (!Setting.sharedInstance().isNoVideoSizeWarning()) {
                            Dialog dlg = new AlertDialog.Builder(activity)
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle(R.string.attention)
                                    .setMessage(R.string.video_size_gt_2gb)
                                    .setPositiveButton(R.string.dialog_button_ok,
                                            new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AudioPlayer.getInstance().stop();
                                            Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(movieUrl));
                                            Intent in = new Intent(Intent.ACTION_VIEW);
                                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            in.putExtra("oneshot", 0);
                                            in.putExtra("configchange", 0);
                                            in.setDataAndType(videoUri, "video/*");
                                            try {
                                                FileExplorerActivity.this.startActivity(in);
                                            } catch (Exception e1) {
                                                Toast.makeText(FileExplorerActivity.this, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_button_no_warning,
                                            new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Setting.sharedInstance().setNoVideoSizeWarning(true);
                                            Setting.Save();
                                            AudioPlayer.getInstance().stop();
                                            Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(movieUrl));
                                            Intent in = new Intent(Intent.ACTION_VIEW);
                                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            in.putExtra("oneshot", 0);
                                            in.putExtra("configchange", 0);
                                            in.setDataAndType(videoUri, "video/*");
                                            try {
                                                FileExplorerActivity.this.startActivity(in);
                                            } catch (Exception e1) {
                                                Toast.makeText(FileExplorerActivity.this, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .create();
                            dlg.show();
                        } else {
                            AudioPlayer.getInstance().stop();
                            Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(newUrl));
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("oneshot", 0);
                            intent.putExtra("configchange", 0);
                            intent.setDataAndType(videoUri, "video/*");
                        }
                    }
                }
                // HTML and text open in the in-app web view through the WebDAV form of the URL.
                if (fileType == FileType.Html || fileType == FileType.Text) {
                    intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("url", Setting.sharedInstance().getWebDAVUri(newUrl));
                }
                if (fileType == FileType.Excel || fileType == FileType.Word
                        || fileType == FileType.PowerPoint || fileType == FileType.PDF
                        || fileType == FileType.Zip || fileType == FileType.Apk) {
                    // Document, archive and package types go to FileHandle with their size. Types
                    // matched by none of these branches do nothing.
                    FileHandle.sharedInstance().openFile(newUrl, activity, item.getSize(), OpenType.Open);
                }
            }
            if (intent != null) {
                try {
                    // All intents built above go through startActivityForResult. A failure, such
                    // as no app for the video type, is only printed here, with no toast.
                    activity.startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Media rows have no back row, so position indexes metadataItems directly. Every catalog
        // path is resolved against baseURL, because catalog entries are not tied to the current
        // folder.
        private void onMetadataItemClick(AdapterView<?> l, View v, int position, long id) {
            FileExplorerActivity activity = FileExplorerActivity.this;
            MediaMetadata item = activity.metadataItems.get(position);
            Uri newUrl = Setting.urlWithFullPath(activity.baseURL, item.getPath());
            FileType type = Setting.detectFileType(item.getPath());
            ArrayList<Uri> urls = new ArrayList<Uri>();
            for (MediaMetadata mm : activity.metadataItems) {
                urls.add(Setting.urlWithFullPath(activity.baseURL, mm.getPath()));
            }
            Intent intent = null;
            // The queue holds every entry of the current media list, so in Audio state tapping row
            // 4 plays the list from its fifth track.
            if (type == FileType.Audio) {
                AudioPlayer player = AudioPlayer.getInstance();
                player.playList(urls, position);
                activity.tab_now_playing.setVisibility(View.VISIBLE);
                activity.onTabSelected(activity.tab_now_playing);
            }
            if (type == FileType.Video) {
                AudioPlayer.getInstance().stop();
                Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(newUrl));
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                intent.setDataAndType(videoUri, "video/*");
            }
            if (intent != null) {
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
                }
            }
        }

        // Ignored while an overlay is open. Otherwise dispatched by state, so the same position
        // means different things in File and media states.
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            FileExplorerActivity activity = FileExplorerActivity.this;
            if (!activity.lockingFileList) {
                if (activity.state == ViewState.File)
                    onFileItemClick(l, v, position, id);
                else
                    onMetadataItemClick(l, v, position, id);
            }
        }
    };

    /**
     * Clears every tab's selection and hides the search panel, then selects the tapped tab. Photo,
     * File, Video and Music switch state, and notifyDataSetChanged makes the adapter change row
     * source. Now Playing and More only toggle their overlay and their own highlight, leaving
     * state as it was.
     */
    private void onTabSelected(ImageButton imageButton) {
        tab_file.setSelected(false);
        tab_music.setSelected(false);
        tab_photo.setSelected(false);
        tab_video.setSelected(false);
        tab_now_playing.setSelected(false);
        tab_more.setSelected(false);
        this.hideKeyboard();
        this.panel_search.setVisibility(View.GONE);
        imageButton.setSelected(true);
        this.hideKeyboard();

        if (imageButton == tab_photo) {
            this.state = ViewState.Photo;
            hideOverlayViews();
            showGalleryView();
        } else if (imageButton == tab_file) {
            this.setTitle();
            this.state = ViewState.File;
            hideOverlayViews();
            hideGalleryView();
            adapter.notifyDataSetChanged();
        } else if (imageButton == tab_video) {
            textTitle.setText(R.string.videos);
            // The media lists are rebuilt from MediaCenter for this host on every tap, so new
            // catalog entries appear when the tab is chosen again.
            metadataItems = MediaCenter.instance().allVideosForServer(url.getHost());
            this.state = ViewState.Video;
            hideOverlayViews();
            hideGalleryView();
            adapter.notifyDataSetChanged();
        } else if (imageButton == tab_music) {
            textTitle.setText(R.string.music);
            metadataItems = MediaCenter.instance().allMusicsForServer(url.getHost());
            this.state = ViewState.Audio;
            hideOverlayViews();
            hideGalleryView();
            adapter.notifyDataSetChanged();
        } else if (imageButton == tab_now_playing) {
            // hideOverlayViews clears lockingFileList but leaves highlights alone, so the tab is
            // deselected here by hand.
            if (musicView != null && musicView.getParent() != null) {
                hideOverlayViews();
                tab_now_playing.setSelected(false);
            } else {
                showMusicPlayerView();
                tab_now_playing.setSelected(true);
            }
        } else if (imageButton == tab_more) {
            if (functionMenu != null && functionMenu.getParent() != null) {
                hideOverlayViews();
                tab_more.setSelected(false);
            } else {
                showFunctionMenu();
                tab_more.setSelected(true);
            }
        } else {
            hideOverlayViews();
            if (imageButton != tab_file) {
                this.panel_search.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Setting.getApplication().setCurrentActivity(this);
        if (AudioPlayer.getInstance().getState() == PlaybackState.PLAYING) {
            tab_now_playing.setVisibility(View.VISIBLE);
        } else {
            tab_now_playing.setVisibility(View.GONE);
        }
        this.transferringListChanged();
        FileHandle.sharedInstance().addTransferringTaskListener(this);
    }

    @Override
    public void onStop() {
        hideOverlayViews();
        super.onStop();
        FileHandle.sharedInstance().removeTransferringTaskListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((panel_edit != null && panel_edit.getParent() != null)
                    || (functionMenu != null && functionMenu.getParent() != null)
                    || (musicView != null && musicView.getParent() != null)) {
                this.hideOverlayViews();
            } else {
                this.finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (panel_search.getVisibility() != View.GONE) {
                panel_search.setVisibility(View.GONE);
                tab_more.setSelected(false);
            } else {
                panel_search.setVisibility(View.VISIBLE);
                tab_more.setSelected(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (functionMenu != null && functionMenu.getParent() != null)
                this.hideOverlayViews();
            else
                this.showFunctionMenu();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Message msg = new Message();
            msg.what = MSG_VOLUME_CHANGED;
            handler.sendMessageDelayed(msg, 50);
            consumed = super.onKeyDown(keyCode, event);
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    private void updateVolumeView() {
        if (musicView != null && musicView.getParent() != null)
            musicView.updateVolume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo mi = (AdapterContextMenuInfo) menuInfo;
        // File list positions include the back row, hence position - 1; media lists map one to
        // one. The back row and directories get no edit panel, and no context menu items are added.
        int index = mi.position - 1;
        if (state != ViewState.File) {
            showEditPanel(mi.position);
        } else if (index >= 0) {
            FileItem item = adapter.getItems().get(index);
            if (!item.isDirectory()) {
                showEditPanel(index);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return false;
    }

    /**
     * Installs a LayoutInflater factory that catches the platform's icon menu item view. It
     * creates the item normally and paints it white on black in a posted runnable, after the view
     * has been returned. Other names return null and use default inflation. A LayoutInflater takes
     * a factory only once, and a second setFactory call throws IllegalStateException.
     */
    protected void setMenuBackground() {
        getLayoutInflater().setFactory(new Factory() {
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try { // Ask our inflater to create the view
                        View itemView = getLayoutInflater().createView(name, null, attrs);
                        final View finalView = itemView;
                        new Handler().post(new Runnable() {
                            public void run() {
                                finalView.setBackgroundColor(0xFF000000);
                                ((TextView) finalView).setTextColor(0xFFFFFFFF);
                            }
                        });
                        return itemView;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Shares Log.txt from the app cache directory as a file Uri through ACTION_SEND. Any failure,
     * such as no app accepting the intent, is printed and ignored.
     */
    private void sendLogFile() {
        try {
            String logFilename = Setting.sharedInstance().getCacheDir() + "/Log.txt";
            File fd = new File(logFilename);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("application/mail");
            intent.putExtra(Intent.EXTRA_BCC, "");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(fd));
            this.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing happens if url matches no saved server. Otherwise the server's host plus "config" is
     * opened, and with the flag set to true ConfigurationActivity is the one started.
     */
    private void showSettings() {
        ServerItem item = Setting.sharedInstance().getWebDAVItem(url);
        if (item != null) {
            boolean mobilelite = true;
            Uri uri = Setting.urlWithFullPath(Uri.parse(item.getHost()),
                    "config");
            Intent intent = new Intent();
            if (mobilelite)
                intent.setClass(this, ConfigurationActivity.class);
            else
                intent.setClass(this, WebViewActivity.class);
            intent.putExtra("url", uri);
            this.startActivity(intent);
        }
    }

    /**
     * Size 0 is passed, unlike opening a document, which passes the item's real size.
     */
    private void sendFileTo(Uri file) {
        FileHandle.sharedInstance().openFile(file, this, 0, OpenType.Email);
    }

    /**
     * Opens the destination picker for the current folder, started for result so a back-to-devices
     * code still unwinds this screen.
     */
    private void transferFile1(int index) {
        Intent intent = new Intent();
        intent.setClass(this, HomeSelectionActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == ACTIVITY_RESULT_BACKTODEVICES) {
            setResult(ACTIVITY_RESULT_BACKTODEVICES);
            this.finish();
        }
    }

    private void setTitle() {
        String title = "";
        try {
            title = url.getLastPathSegment();
            if (title == null || title.length() == 0
                    || title == "/") {
                String scheme = url.getScheme();
                if (scheme.equalsIgnoreCase("webdav")) {
                    ServerItem item = Setting.sharedInstance().getWebDAVItem(url);
                    title = item.getTitle();
                }
                if (scheme.equalsIgnoreCase("file")) {
                    title = ("/");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        textTitle.setText(title);
        String hint = Setting.sharedInstance().getResourceString(R.string.search) + " " + title;
        this.text_search.setHint(hint);
    }

    /**
     * Called by a row's edit button. A second tap closes the panel, whichever row opened it.
     */
    private void onEdit(int index) {
        if (panel_edit != null && panel_edit.getParent() != null)
            hideOverlayViews();
        else
            this.showEditPanel(index);
    }

    /**
     * Disabled rows do nothing and leave the menu open. An enabled row closes the overlays first,
     * then runs. New Folder opens a dialog that calls NewFolderChoosed with the entered name.
     */
    public void onMenuItemSelected(MenuItemData menuItem) {
        if (menuItem.enabled) {
            hideOverlayViews();
            if (menuItem.itemId == MENU_SEARCH) {
                if (panel_search.getVisibility() != View.GONE) {
                    panel_search.setVisibility(View.GONE);
                    tab_more.setSelected(false);
                } else {
                    panel_search.setVisibility(View.VISIBLE);
                    tab_more.setSelected(true);
                }
            }
            if (menuItem.itemId == MENU_NEW_FOLDER) {
                NewFolderDialog dlg = new NewFolderDialog(this, this);
                dlg.show();
            }
            if (menuItem.itemId == MENU_HELP) {
                Intent intent = new Intent();
                intent.setClass(this, HelpActivity.class);
                startActivity(intent);
            }
            if (menuItem.itemId == MENU_SETTINGS) {
                this.showSettings();
            }
        }
    }

    /**
     * hideOverlayViews detaches the panel but keeps its tag, so the index is still read
     * afterwards. In File state it indexes the folder items relative to url, otherwise
     * metadataItems relative to baseURL. No tag means the panel was never attached, and nothing
     * happens.
     */
    private void postToFacebook() {
        hideOverlayViews();
        if (panel_edit.getTag() != null) {
            int index = Integer.valueOf(panel_edit.getTag().toString());
            Uri uri = null;
            if (this.state == ViewState.File) {
                FileItem item = adapter.getItems().get(index);
                uri = Setting.urlWithFullPath(url, item);
            } else {
                MediaMetadata mm = metadataItems.get(index);
                uri = Setting.urlWithFullPath(baseURL, mm.getPath());
            }
            FileHandle.sharedInstance().openFile(uri, this, 0, OpenType.Facebook);
        }
    }

    /**
     * Same index lookup as the previous helper, with a different OpenType for FileHandle.
     */
    private void tweet() {
        hideOverlayViews();
        if (panel_edit.getTag() != null) {
            int index = Integer.valueOf(panel_edit.getTag().toString());
            Uri uri = null;
            if (this.state == ViewState.File) {
                FileItem item = adapter.getItems().get(index);
                uri = Setting.urlWithFullPath(url, item);
            } else {
                MediaMetadata mm = metadataItems.get(index);
                uri = Setting.urlWithFullPath(baseURL, mm.getPath());
            }
            FileHandle.sharedInstance().openFile(uri, this, 0, OpenType.Tweet);
        }
    }

    /**
     * Same lookup, sent through FileHandle as an email attachment with size 0.
     */
    private void sendFile() {
        hideOverlayViews();
        if (panel_edit.getTag() != null) {
            int index = Integer.valueOf(panel_edit.getTag().toString());
            Uri uri = null;
            if (this.state == ViewState.File) {
                FileItem item = adapter.getItems().get(index);
                uri = Setting.urlWithFullPath(url, item);
            } else {
                MediaMetadata mm = metadataItems.get(index);
                uri = Setting.urlWithFullPath(baseURL, mm.getPath());
            }
            FileHandle.sharedInstance().openFile(uri, this, 0, OpenType.Email);
        }
    }

    /**
     * Same lookup. FileHandle.transferFile takes the item's full URL and queues the copy, whose
     * progress appears through the transfer listener methods.
     */
    private void copyFileTo() {
        hideOverlayViews();
        if (panel_edit.getTag() != null) {
            int index = Integer.valueOf(panel_edit.getTag().toString());
            Uri uri = null;
            if (this.state == ViewState.File) {
                FileItem item = adapter.getItems().get(index);
                uri = Setting.urlWithFullPath(url, item);
            } else {
                MediaMetadata mm = metadataItems.get(index);
                uri = Setting.urlWithFullPath(baseURL, mm.getPath());
            }
            FileHandle.sharedInstance().transferFile(uri, this);
        }
    }

    private void deleteFile() {
        hideOverlayViews();
        // Deletion is offered only in File state, so the index always refers to adapter.items. The
        // item is captured now because the list may be swapped before the thread finishes.
        if (panel_edit.getTag() != null && state == ViewState.File) {
            final int index = Integer.valueOf(panel_edit.getTag().toString());
            final FileItem deleted = adapter.items.get(index);
            Uri tempUri;
            if (this.state == ViewState.File) {
                FileItem fileItem = adapter.items.get(index);
                tempUri = Setting.urlWithFullPath(url, fileItem);
            } else {
                MediaMetadata item = metadataItems.get(index);
                tempUri = Setting.urlWithFullPath(baseURL, item.getPath());
            }
            final Uri webUri = tempUri;
            Dialog dlg = new AlertDialog.Builder(FileExplorerActivity.this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.confirmdeletion)
                    .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new Thread(new Runnable() {
                                // Depth first: children are deleted before their folder, because
                                // File.delete fails on a non-empty directory. Only the result for
                                // fd itself is returned.
                                private boolean delete(File fd) {
                                    if (fd.isDirectory())
                                        for (String c : fd.list()) {
                                            delete(new File(fd.getAbsolutePath() + "/" + c));
                                        }
                                    return fd.delete();
                                }

                                // Network and disk work run on a new thread. Any exception leaves
                                // removed false and leads to the failure dialog.
                                public void run() {
                                    boolean removed = false;
                                    try {
                                        if (webUri.getScheme().equalsIgnoreCase("webdav")) {
                                            WebDAVClient client = new WebDAVClient();
                                            removed = client.delete(webUri);
                                        } else {
                                            File fd = new File(webUri.getPath());
                                            removed = delete(fd);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (removed) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                // The copy is built on the main thread, where the
                                                // adapter reads items. The first row with the
                                                // deleted name is dropped, and the copy then goes
                                                // through the normal reload path.
                                                List<FileItem> rest = new ArrayList<FileItem>(adapter.items);
                                                for (int i = 0; i < rest.size(); i++) {
                                                    if (rest.get(i).getName().equals(deleted.getName())) {
                                                        rest.remove(i);
                                                        break;
                                                    }
                                                }
                                                handler.obtainMessage(MSG_RELOAD_DATA, rest).sendToTarget();
                                            }
                                        });
                                    } else {
                                        handler.sendEmptyMessage(MSG_FAILED_TO_DELETE_FILE);
                                    }
                                }
                            }).start();
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_no, null)
                    .create();

            dlg.show();
        }
    }

    /**
     * Called by the photo gallery. The base URL and items go through Setting's shared instance,
     * and the tapped index goes in the intent.
     */
    public void onShowPhotoAt(int index, List items) {
        Intent intent = new Intent();
        intent.setClass(this, PhotoActivity.class);
        Setting.sharedInstance().setPhotoBaseURL(baseURL);
        Setting.sharedInstance().setPhotoItems(items);
        intent.putExtra("index", index);
        this.startActivity(intent);
    }

    /**
     * Rejects any name containing \ / : * < > or |. Example: "a:b" is invalid and "notes" is
     * valid. An empty string passes the loop and is valid here, so emptiness is checked
     * separately.
     */
    private boolean filenameIsValid(String name) {
        boolean valid = true;

        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '\\' ||
                    c == '/' ||
                    c == ':' ||
                    c == '*' ||
                    c == '<' ||
                    c == '>' ||
                    c == '|') {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * The checks run in order and each later failure overwrites the message, so a duplicate name
     * (case-insensitive, "Docs" against "docs") wins over a bad character, which wins over an
     * empty name. Only when no message is set is the name stored and the creation thread started.
     */
    public void NewFolderChoosed(String name) {
        String message = "";
        if (Utils.stringIsEmpty(name)) {
            message = Setting.sharedInstance().getResourceString(R.string.folderNameIsEmpty);
        }
        if (!filenameIsValid(name)) {
            message = Setting.sharedInstance().getResourceString(R.string.folderNameContainsInvalidCharacter);
        }
        for (FileItem fi : adapter.items) {
            if (fi.getName().equalsIgnoreCase(name)) {
                message = Setting.sharedInstance().getResourceString(R.string.filenameExists);
                break;
            }
        }
        if (!Utils.stringIsEmpty(message)) {
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(R.string.attention)
                    .setMessage(message)
                    .create().show();
        } else {
            this.newFolderName = name;
            new Thread(newFolderRunnable).start();
        }
    }

    /**
     * Written on the main thread just before the creation thread starts. Thread.start makes that
     * write visible to the runnable.
     */
    private String newFolderName;
    /**
     * Creates the folder over WebDAV or in the local file system. On success a sorted copy of the
     * list with the item added goes to the main thread in the reload message. A false result or
     * any exception posts MSG_FAILED_TO_CREATE_FOLDER instead.
     */
    private Runnable newFolderRunnable = new Runnable() {
        public void run() {
            Uri newFolderUri = Setting.urlWithFullPath(url, newFolderName, true);
            boolean created = false;
            FileExplorerActivity activity = FileExplorerActivity.this;
            try {
                if (url.getScheme().equals("webdav")) {
                    WebDAVClient client = new WebDAVClient();
                    created = client.createDir(newFolderUri);
                } else {
                    File fd = new File(newFolderUri.getPath());
                    created = fd.mkdir();
                }
                if (created) {
                    FileItem item = new FileItem();
                    item.setName(FileExplorerActivity.this.newFolderName);
                    item.setModifiedDate(new Date());
                    item.setDirectory(true);
                    // The copy plus the new folder is sorted, so the new folder lands where the
                    // next full load would place it.
                    List<FileItem> items = new ArrayList<FileItem>(activity.adapter.items);
                    items.add(item);
                    java.util.Collections.sort(items);
                    activity.handler.obtainMessage(MSG_RELOAD_DATA, items).sendToTarget();
                }
            } catch (Exception e) {
            }
            if (!created) {
                activity.handler.sendEmptyMessage(MSG_FAILED_TO_CREATE_FOLDER);
            }
        }
    };

    /**
     * Shows the transfer strip while any task is queued and removes it from the layout when the
     * queue is empty.
     */
    public void transferringListChanged() {
        if (FileHandle.sharedInstance().getTasks().size() > 0)
            this.panel_transfer.setVisibility(View.VISIBLE);
        else
            this.panel_transfer.setVisibility(View.GONE);
    }

    /**
     * The label shows the queue size, for example "3 remaining". The bar shows the current task's
     * progress scaled to the 1000 maximum, so 0.42 gives 420.
     */
    public void transferringStatusChanged(FileTask task) {
        this.label_remain_task.setText(FileHandle.sharedInstance().getTasks()
                .size()
                + " remaining");
        this.progress_bar_transfer.setProgress((int) (1000 * task.getProgress()));
    }

    /**
     * Reloads only when the changed location equals this screen's url ignoring case and the
     * gallery is not covering the list. Changes in other folders are ignored.
     */
    public void onUriPicked(Uri path) {
        if (path != null && url != null
                && url.toString().equalsIgnoreCase(path.toString())) {
            if (this.state != ViewState.Photo)
                adapter.load(ViewMode.All);
        }
    }

    /**
     * All lists just the folder itself. The other modes list the tree recursively and keep only
     * files of the matching type.
     */
    public static enum ViewMode {
        All, Photo, Music, Video
    }

    /**
     * In File state the rows are a back row followed by items. In media states the rows are the
     * activity's metadataItems with no back row. Row views come in a plain layout and a subtitled
     * layout, and getView swaps between them as the row kind changes.
     */
    private class FileExplorerAdapter extends BaseAdapter {
        private SimpleDateFormat dateFormatter;
        private Context mContext;
        private FileExplorerAdapter myAdapter;
        private final List<FileItem> items;
        private LayoutInflater inflater;
        /**
         * Guards against overlapping loads. It is set on the main thread in load, and the worker
         * clears it on every exit.
         */
        private boolean loading;
        private boolean disposing;

        public FileExplorerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
            this.mContext = context;
            this.items = new ArrayList<FileItem>();
            this.myAdapter = this;
            this.loading = false;
        }

        /**
         * A call made while a load is running is dropped, not queued. The listing, filtering,
         * sorting and change check run on a new thread, and the result reaches the UI only through
         * handler.
         */
        public void load(final ViewMode mode) {
            if (!loading) {
                FileExplorerActivity activity = (FileExplorerActivity) mContext;
                activity.lstFiles.requestLayout();
                this.loading = true;
                new Thread(new Runnable() {
                    // Hidden names starting with "." are skipped. When listFiles returns null, for
                    // example for a missing folder, nothing is added. In recursive mode the name
                    // is taken from the child's path relative to rootPath, and subfolders are
                    // descended.
                    private void recursivePath(String path, String rootPath, List<FileItem> items,
                            boolean recursive) {
                        File f = new File(path);
                        File[] children = f.listFiles();
                        if (children != null)
                            for (File c : children) {
                                String name = c.getName();
                                if (!name.startsWith(".")) {
                                    if (recursive) {
                                        name = c.getPath();
                                        name = name.substring(rootPath.length(),
                                                name.length() - rootPath.length());
                                    }
                                    FileItem item = new FileItem();
                                    item.setDirectory(c.isDirectory());
                                    item.setSize(c.length());
                                    item.setModifiedDate(new Date(c.lastModified()));
                                    item.setName(name);
                                    items.add(item);
                                    if (recursive && c.isDirectory()) {
                                        recursivePath(c.getAbsolutePath(), rootPath, items, recursive);
                                    }
                                }
                            }
                    }

                    private void removeReservedFiles(List<FileItem> files) {
                    }

                    // WebDAV errors send their own message and end the load, so no reload follows.
                    // Schemes other than webdav and file leave the listing empty.
                    public void run() {
                        try {
                            Uri uri = ((FileExplorerActivity) mContext).url;
                            Log.d(TAG, "start to load files ...");
                            List<FileItem> loaded = new ArrayList<FileItem>();
                            if (uri.getScheme().equals("webdav")) {
                                WebDAVClient client = new WebDAVClient();
                                client.listDir(uri, loaded, mode != ViewMode.All);
                                if (client.error == WebDAVError.ConnectionError) {
                                    FileExplorerActivity.this.handler.sendEmptyMessage(MSG_CONNECTION_ERROR);
                                }
                                if (client.error == WebDAVError.ParseError) {
                                    FileExplorerActivity.this.handler.sendEmptyMessage(MSG_PARSE_ERROR);
                                }
                                if (client.error != WebDAVError.None) {
                                    FileExplorerAdapter.this.loading = false;
                                    return;
                                }
                                removeReservedFiles(loaded);
                            }
                            if (uri.getScheme().equals("file")) {
                                try {
                                    recursivePath(uri.getPath(), uri.getPath(), loaded, mode != ViewMode.All);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Keeps only non-directories whose type matches the mode, counting the
                            // _Ex variants too. Example: in Music mode [folder, a.mp3, b.jpg]
                            // becomes [a.mp3].
                            if (mode != ViewMode.All) {
                                List<FileItem> temp = new ArrayList<FileItem>();
                                for (int i = 0; i < loaded.size(); i++) {
                                    FileItem item = loaded.get(i);
                                    if (!item.isDirectory()) {
                                        FileType fileType = Setting.detectFileType(item.getName());
                                        if (mode == ViewMode.Photo
                                                && (fileType == FileType.Picture
                                                        || fileType == FileType.Picture_Ex)) {
                                            temp.add(item);
                                        }
                                        if (mode == ViewMode.Music
                                                && (fileType == FileType.Audio
                                                        || fileType == FileType.Audio_Ex)) {
                                            temp.add(item);
                                        }
                                        if (mode == ViewMode.Video
                                                && (fileType == FileType.Video
                                                        || fileType == FileType.Video_Ex)) {
                                            temp.add(item);
                                        }
                                    }
                                }
                                loaded.clear();
                                loaded.addAll(temp);
                                temp.clear();
                            }
                            // The activity may have been destroyed during the network call, so the
                            // load stops before sorting and posting.
                            if (disposing) {
                                FileExplorerAdapter.this.loading = false;
                                return;
                            }
                            Collections.sort(loaded);
                            // skip the update when the listing is unchanged
                            if (FileExplorerAdapter.this.items.size() > 0
                                    && loaded.size() == FileExplorerAdapter.this.items
                                            .size()) {
                                int i = 0;
                                for (i = 0; i < FileExplorerAdapter.this.items
                                        .size(); i++) {
                                    FileItem oldItem = FileExplorerAdapter.this.items
                                            .get(i);
                                    FileItem newItem = loaded.get(i);
                                    if (!oldItem.getName()
                                            .equals(newItem.getName()))
                                        break;
                                }
                                if (i == FileExplorerAdapter.this.items.size()) {
                                    FileExplorerAdapter.this.loading = false;
                                    return;
                                }
                            }
                            // Only plain Picture files, not Picture_Ex, are queued with
                            // MediaCenter. The picture rows later read width and height from
                            // MediaCenter's metadata.
                            List<Uri> imageItems = new ArrayList<Uri>();
                            for (int i = 0; i < loaded.size(); i++) {
                                if (Setting.detectFileType(loaded.get(i)
                                        .getName()) == FileType.Picture) {
                                    imageItems.add(Setting.urlWithFullPath(uri,
                                            loaded.get(i)));
                                }
                            }
                            if (imageItems.size() > 0) {
                                MediaCenter.instance().addMediaURLsToDownloadQueue(imageItems);
                            }
                            if (disposing) {
                                FileExplorerAdapter.this.loading = false;
                                return;
                            }
                            // A list that already has rows waits one second before the new listing
                            // is posted. The first fill is posted at once.
                            if (FileExplorerAdapter.this.items.size() > 0) {
                                Thread.sleep(1000);
                            }
                            // The message hands the listing to the main thread, which swaps it
                            // into items before the redraw. loading is cleared in finally on every
                            // path.
                            Message msg = new Message();
                            msg.what = MSG_RELOAD_DATA;
                            msg.obj = loaded;
                            FileExplorerActivity.this.handler.sendMessage(msg);
                            Log.d(TAG, "finish to load files");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The reload carries no list, so handler keeps the old rows but still
                            // clears the spinner and loading state.
                            FileExplorerActivity.this.handler.sendEmptyMessage(MSG_RELOAD_DATA);
                        } finally {
                            FileExplorerAdapter.this.loading = false;
                        }
                    }
                }).start();
            }
        }

        /**
         * In File state the count includes the back row: five files give six rows. While the first
         * load is still running only the back row is counted. Media states count metadataItems
         * exactly. Each call is logged with the folder URL.
         */
        public int getCount() {
            FileExplorerActivity activity = (FileExplorerActivity) mContext;
            int count;
            if (activity.state == ViewState.File) {
                if (loading && !FileExplorerActivity.this.inited) {
                    count = 1;
                } else {
                    count = this.items.size() + 1;
                }
            } else {
                count = activity.metadataItems.size();
            }
            Log.d(TAG, "getCount: [" + activity.url.toString() + "] - " + count);
            return count;
        }

        public Object getItem(int position) {
            FileExplorerActivity activity = (FileExplorerActivity) mContext;
            return activity.state == ViewState.File ? this.items.get(position) : activity.metadataItems.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each unit is used only when the size is strictly above it, formatted with up to two
         * decimals. Examples: 1024 gives "1024 B", 1536 gives "1.5 KB", and exactly 1,048,576
         * gives "1024 KB". The GB bound 1024*1024*1024 still fits in an int.
         */
        private String getFileSizeText(long size) {
            String v = null;
            if (size > 1024 * 1024 * 1024) {
                double s = (double) size / (1024d * 1024d * 1024d);
                v = String.valueOf(new DecimalFormat("#.##").format(s)) + " GB";
            } else if (size > 1024 * 1024) {
                double s = (double) size / (1024d * 1024d);
                v = String.valueOf(new DecimalFormat("#.##").format(s)) + " MB";
            } else if (size > 1024) {
                double s = (double) size / 1024d;
                v = String.valueOf(new DecimalFormat("#.##").format(s)) + " KB";
            } else {
                v = size + " B";
            }
            return v;
        }

        /**
         * A holder with a null subtitle marks the plain layout, used by the back row and by
         * folders. Files need the subtitled layout. When a recycled view is of the wrong kind, a
         * fresh one is inflated instead of reused.
         */
        private View viewForFileItem(int position, View convertView, ViewGroup parent) {
            FileExplorerActivity activity = (FileExplorerActivity) mContext;
            if (position == 0) {
                FileViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_normal, null);
                    convertView.setMinimumHeight(Setting.getScreenPixel(56));
                    holder = new FileViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                    holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                    holder.action = (ImageView) convertView.findViewById(R.id.list_item_edit);
                    convertView.setTag(holder);
                } else {
                    holder = (FileViewHolder) convertView.getTag();
                    // A recycled subtitled row cannot show the back entry, so the plain layout is
                    // inflated again.
                    if (holder.subtitle != null) {
                        convertView = inflater.inflate(R.layout.list_item_normal, null);
                        convertView.setMinimumHeight(Setting.getScreenPixel(56));
                        holder = new FileViewHolder();
                        holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                        holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                        holder.action = (ImageView) convertView.findViewById(R.id.list_item_edit);
                        convertView.setTag(holder);
                    }
                }
                holder.title.setText(R.string.back);
                holder.icon.setImageResource(R.drawable.back);
                // GONE here is what makes the back row invisible to the edit-panel lookups, which
                // match only visible edit buttons.
                holder.action.setVisibility(View.GONE);
            } else {
                // From here on position is the item index, and that index is what the edit
                // button's tag carries.
                position--;
                FileItem item = this.items.get(position);
                FileViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_subtitle, null);
                    convertView.setMinimumHeight(Setting.getScreenPixel(56));
                    holder = new FileViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                    holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
                    holder.action = (ImageView) convertView.findViewById(R.id.list_item_edit);
                    convertView.setTag(holder);
                } else {
                    holder = (FileViewHolder) convertView.getTag();
                }
                if (item.isDirectory()) {
                    if (holder.subtitle != null) {
                        convertView = inflater.inflate(R.layout.list_item_normal, null);
                        convertView.setMinimumHeight(Setting.getScreenPixel(56));
                        holder = new FileViewHolder();
                        holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                        holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                        holder.action = (ImageView) convertView.findViewById(R.id.list_item_edit);
                        convertView.setTag(holder);
                    }
                } else if (holder.subtitle == null) {
                    convertView = inflater.inflate(R.layout.list_item_subtitle, null);
                    convertView.setMinimumHeight(Setting.getScreenPixel(56));
                    holder = new FileViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                    holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
                    holder.action = (ImageView) convertView.findViewById(R.id.list_item_edit);
                    convertView.setTag(holder);
                }
                holder.title.setText(Setting.getLastPathComponent(item.getName()));
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setTag(position);
                // A new listener is set on every bind, but it reads the tag when clicked, so a
                // recycled row always reports the index it now shows.
                holder.action.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        FileExplorerActivity activity = (FileExplorerActivity) mContext;
                        activity.onEdit(Integer.valueOf(v.getTag().toString()));
                    }
                });
                holder.action.setVisibility(View.VISIBLE);
                if (item.isDirectory()) {
                    holder.icon.setImageResource(R.drawable.folder);
                } else {
                    FileType type = Setting
                            .detectFileType(item.getName());
                    if (type == FileType.Picture
                            || type == FileType.Picture_Ex) {
                        holder.icon.setImageResource(R.drawable.photo);
                    } else if (type == FileType.Audio
                            || type == FileType.Audio_Ex) {
                        holder.icon.setImageResource(R.drawable.music);
                    } else if (type == FileType.Video
                            || type == FileType.Video_Ex) {
                        holder.icon.setImageResource(R.drawable.video);
                    } else {
                        holder.icon.setImageResource(R.drawable.document);
                    }

                    String text_fileSize = this.getFileSizeText(item.getSize());
                    String subtitle = text_fileSize;
                    // Audio, video and picture files look up their catalog metadata, but only a
                    // picture with a known width adds its size. Example: "2.4 MB, 4000×3000".
                    if (type == FileType.Audio
                            || type == FileType.Video
                            || type == FileType.Picture) {
                        MediaMetadata metadata = MediaCenter
                                .instance()
                                .metadataForURL(
                                        Setting.urlWithFullPath(
                                                activity.url, item));
                        if (type == FileType.Picture
                                && metadata.getWidth() > 0) {
                            subtitle += ", " + metadata.getWidth() + "\u00d7" + metadata.getHeight();
                        }
                    }
                    holder.subtitle.setText(subtitle);
                }
            }
            return convertView;
        }

        /**
         * Media rows always use the subtitled layout, so a recycled plain row (back row or folder)
         * is replaced. The edit tag is the raw position, which equals the index into
         * metadataItems.
         */
        private View viewForMetadataItem(int position, View convertView, ViewGroup parent) {
            FileExplorerActivity activity = (FileExplorerActivity) mContext;
            MediaMetadata item = activity.metadataItems.get(position);
            FileViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_subtitle, null);
                convertView.setMinimumHeight(Setting.getScreenPixel(56));
                holder = new FileViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
                holder.action = (ImageView) convertView.findViewById(R.id.list_item_edit);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }
            if (holder.subtitle == null) {
                convertView = inflater.inflate(R.layout.list_item_subtitle, null);
                convertView.setMinimumHeight(Setting.getScreenPixel(56));
                holder = new FileViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
                holder.action = (ImageView) convertView.findViewById(R.id.list_item_edit);
                convertView.setTag(holder);
            }
            holder.title.setText(Setting.getLastPathComponent(item.getPath()));
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setTag(position);
            holder.action.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    FileExplorerActivity activity = (FileExplorerActivity) mContext;
                    activity.onEdit(Integer.valueOf(v.getTag().toString()));
                }
            });
            FileType type = Setting.detectFileType(item.getPath());
            if (type == FileType.Picture || type == FileType.Picture_Ex) {
                holder.icon.setImageResource(R.drawable.photo);
            } else if (type == FileType.Audio || type == FileType.Audio_Ex) {
                holder.icon.setImageResource(R.drawable.music);
            } else if (type == FileType.Video || type == FileType.Video_Ex) {
                holder.icon.setImageResource(R.drawable.video);
            } else {
                holder.icon.setImageResource(R.drawable.document);
            }
            // A catalog entry with no size yet shows the loading text instead of "0 B".
            if (item.getFileSize() > 0) {
                String textFileSize = this.getFileSizeText(item.getFileSize());
                holder.subtitle.setText(textFileSize);
            } else {
                holder.subtitle.setText(R.string.loading);
            }

            return convertView;
        }

        /**
         * The layout is chosen from state on every call, so a tab switch followed by
         * notifyDataSetChanged redraws every row from the other source.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FileExplorerActivity activity = (FileExplorerActivity) mContext;
            return activity.state == ViewState.File ? this.viewForFileItem(position, convertView, parent)
                : this.viewForMetadataItem(position, convertView, parent);
        }

        /**
         * Returns the adapter's own list, not a copy. The edit-panel actions and
         * onCreateContextMenu index it directly.
         */
        public List<FileItem> getItems() {
            return items;
        }

        /**
         * Caches one row's child views in the row's tag. The subtitle being null or not tells
         * which of the two layouts the row uses.
         */
        private class FileViewHolder {
            ImageView icon;
            TextView title;
            TextView subtitle;
            ImageView action;
        }
    };
}
