/*
 * Shows the contents of one folder reached from a search result, as a list whose first row leads
 * back to the results. A worker thread reads a local folder or asks a WebDAV client for the
 * listing, then hands a sorted list to the adapter's handler, which swaps it in on the main
 * thread. Tapping a folder opens another copy of this activity on that folder; files are routed by
 * their detected type to a photo viewer, the audio player, a video intent, a web view or
 * FileHandle. A file row's edit button lays an action panel over the list; while it shows, list
 * touches go to the activity, and the actions read the chosen item index from the panel's tag.
 * Close and back-to-results codes returned by child activities are passed up, so a chain of nested
 * explorers unwinds together.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.FileItem;
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Setting.FileType;
import com.beltevia.mobilelite.media.MediaCenter;
import com.beltevia.mobilelite.media.MediaMetadata;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.photo.PhotoActivity;
import com.beltevia.mobilelite.webdav.WebDAVClient;
import com.beltevia.mobilelite.webdav.WebDAVClient.WebDAVError;
import com.beltevia.mobilelite.webview.WebViewActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileSearchExplorerActivity extends Activity {
	final static private String TAG = "FileSearchExplorerActivity";

	/**
	 * Result codes shared with the caller and with nested copies of this activity;
	 * onActivityResult passes either one upward and finishes, so a single close tap ends every
	 * explorer in the chain.
	 */
	final static private int ACTIVITY_RESULT_BACKTOSEARCHRESULT = 4;
	final static private int ACTIVITY_RESULT_CLOSE = 8;
	
    private TextView label_title;
    private Button button_close;
    /**
     * Package-private because the adapter reaches the indicator and the list through the activity
     * it casts from its context.
     */
    ProgressBar loading_indicator;
    
    ListView lstFiles;
    private FileListAdapter adapter;
    Uri url;
    
    /**
     * Last seen size of content_view. The global layout listener compares against it, so the panel
     * is repositioned only when the width or height actually changes.
     */
    private Rect contentRect;
    private RelativeLayout panel_edit;
    /**
     * True while the edit panel is attached. The list's touch listener then sends events to the
     * activity instead of the list, so the list neither scrolls nor reacts to clicks until
     * hideOverlayViews clears the flag.
     */
    private boolean lockingFileList;
	
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_file_search);
        
        lockingFileList = false;
        
        this.label_title = (TextView)this.findViewById(R.id.label_title);
        this.button_close = (Button)this.findViewById(R.id.button_close);
        this.loading_indicator = (ProgressBar)this.findViewById(R.id.loading_indicator);
        this.lstFiles = (ListView)this.findViewById(R.id.lstFiles);
        
        // The listener returns true for every event and forwards each one by hand, which is what
        // lets the locked state divert touches from the list to the activity.
        this.lstFiles.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (!lockingFileList) {
					lstFiles.onTouchEvent(event);
				} else {
					onTouchEvent(event);
				}
				return true;
			}
        });
        
        this.button_close.setOnClickListener(new View.OnClickListener() {
        	@Override public void onClick(View v) {
        		// The caller receives ACTIVITY_RESULT_CLOSE and, if it is another explorer, closes
        		// in turn through its own onActivityResult.
        		setResult(ACTIVITY_RESULT_CLOSE);
        		finish();
        	}
		});
        
        // The url extra is required: getExtras() is dereferenced without a check, and when the Uri
        // is null nothing is set up, so the screen stays empty.
        this.url = (Uri)this.getIntent().getExtras().get("url");
        
        if (this.url!=null) {
            this.label_title.setText(Setting.getLastPathComponent(this.url.getPath()));
        	this.adapter = new FileListAdapter(this);
            this.lstFiles.setAdapter(this.adapter);
            this.lstFiles.setOnItemClickListener(onItemClickListener);
            
            // Starts the background load; until its message arrives the list shows only the back
            // row.
            adapter.load();
            
            // contentRect starts empty, so the first layout pass always counts as a change and
            // calls layoutPanelEdit, which does nothing while no panel is attached.
            contentRect = new Rect();
            View contentView = this.findViewById(R.id.content_view);
            ViewTreeObserver vto = contentView.getViewTreeObserver(); 
            vto.addOnGlobalLayoutListener(globalLayoutListener);
        }
    }
    
    @Override protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a reload message arriving after the activity is gone is dropped by the
        // handler's lstFiles check.
        this.lstFiles = null;
    }
    
    @Override public boolean onTouchEvent(MotionEvent event) {
    	// Time from the finger going down to this event; only a release within 500 ms counts as a
    	// tap, so long presses and drags over the locked list never close the panel.
    	long t = SystemClock.uptimeMillis() - event.getDownTime();
    	if (t<500 && event.getAction() == MotionEvent.ACTION_UP) {
    		//true tap!
    		Log.d(TAG, "onTouchEvent: " + t);
    		int x = (int)event.getRawX();
    		int y = (int)event.getRawY();
        	Rect rect = new Rect();
        	
    		if (panel_edit!=null) {
    			panel_edit.getGlobalVisibleRect(rect);
    		}
    		// With no panel the rect stays empty, its width is 0, and nothing is closed; otherwise
    		// a tap outside the panel's screen area closes it.
    		if (rect.width()>0 && !rect.contains(x, y)) {
    			hideOverlayViews();
    		}
    	}
    	return true;
    }
    
    /**
     * Back closes a shown panel first; otherwise it finishes with no result set, which the caller
     * receives as 0. Every other key reports true without reaching super, so the system default
     * handling for those keys does not run.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
        switch(keyCode)
        {       
            case KeyEvent.KEYCODE_BACK:
            	if (panel_edit!=null&&panel_edit.getParent()!=null) {
            		this.hideOverlayViews();
            	} else {
            		finish();
            	}
            	result = false;
            break;
        }
        return result;
    }
    
	/**
	 * Keeps the edit panel attached to its row when the content area is resized by a layout pass.
	 */
	private OnGlobalLayoutListener globalLayoutListener = new OnGlobalLayoutListener() {
		public void onGlobalLayout() {
		
			FileSearchExplorerActivity activity = FileSearchExplorerActivity.this;
			View contentView = activity.findViewById(R.id.content_view);
		
			Rect oldRect = activity.contentRect;
			Rect rect = new Rect();
			contentView.getGlobalVisibleRect(rect);
		
			int oldW = oldRect.right - oldRect.left;
			int oldH = oldRect.bottom - oldRect.top;
			int w = rect.right - rect.left;
			int h = rect.bottom - rect.top;
		
			// Only a size change counts; for example a height going from 800 to 500 px moves the
			// panel, while layout passes that keep 800 do nothing.
			if (w!=oldW || h!=oldH) {
				//content size changed
				activity.contentRect = rect;
		
				//reposition the edit panel
				activity.layoutPanelEdit();
		
			}
		}
	};
    
	private void hideOverlayViews() {
    	//hide edit view
    	RelativeLayout contentView = (RelativeLayout)this.findViewById(R.id.content_view);
    	if (this.panel_edit!=null&&this.panel_edit.getParent()!=null) {
    		contentView.removeView(this.panel_edit);
    	}
    	
    	this.lockingFileList = false;
    }
    
	/**
	 * Moves an already shown edit panel so it stays next to its row after the content view changes
	 * size. The row is found by matching the index stored in the panel's tag against the tag of
	 * each visible row's edit button; the back row's edit button has no tag and is skipped. If
	 * the row is no longer among the visible children, the panel is closed instead.
	 */
	private void layoutPanelEdit() {
		// Does nothing unless a panel is attached; the tag holds the item index stored by
		// showEditPanel.
		if (panel_edit!=null && panel_edit.getParent()!=null) {
			
			int index = Integer.valueOf(panel_edit.getTag().toString());
	    	RelativeLayout contentView = (RelativeLayout)this.findViewById(R.id.content_view);
	    	
	    	View cell = null;
	    	// Only rows currently attached to the list are searched, so a row scrolled out of view
	    	// is not found.
	    	for (int i=0; i<lstFiles.getChildCount(); i++) {
	    		View child = lstFiles.getChildAt(i);
	    		if (child!=null) {
	    			View action = child.findViewById(R.id.list_item_edit);
	    			if (action!=null && action.getTag()!=null) {
			    		int p = Integer.valueOf(action.getTag().toString());
			    		if (p==index) {
			    			cell = child;
			    			break;
			    		}
	    			}
	    		}
	    	}
	    	
	    	if (cell==null) {
	    		hideOverlayViews();
	    		return;
	    	}
	    	
	    	Rect windowRect = new Rect();
			Rect r = new Rect();
			contentView.getGlobalVisibleRect(windowRect);
			cell.getDrawingRect(r);
			// The drawing rect gives the row's own height, while the global visible rect below
			// gives its position on screen.
			int height = r.bottom - r.top;
			
			cell.getGlobalVisibleRect(r);
			// The panel goes just below the row unless that would pass the content bottom, then
			// just above it. With content from 100 to 900 and a row at 700..780 (height 80):
			// bottom is 860, the margin 860-80-100 = 680 puts the panel at 780. A row at 820..900
			// gives 980 > 900, so bottom becomes 820 and the margin 640 places it at 740.
			int bottom = r.bottom + height;
	    	if (bottom>windowRect.bottom) {
	    		bottom = r.top;
	    	}
	    	
			// Fills the width with a height of 56 scaled by Setting.getScreenPixel; pinning to the
			// parent's top lets the top margin alone set the vertical position.
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					Setting.getScreenPixel(56));
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.setMargins(0, bottom-height-windowRect.top, 0, 0);

			panel_edit.setLayoutParams(layout);

		}
    }
    
	/**
	 * Closes any shown panel, inflates the panel once and reuses it, and attaches it over the row
	 * whose edit button tag equals index. The index is kept in the panel's tag and the list is
	 * locked; the action buttons are then rebound and shown or hidden for this item.
	 */
	private void showEditPanel(int index) {
    	this.hideOverlayViews();

    	//show edit panel
    	if (this.panel_edit==null) {
        	LayoutInflater inflater = LayoutInflater.from(this);
        	// Inflated with no parent; its layout parameters are supplied when it is added to
        	// content_view.
        	this.panel_edit = (RelativeLayout)inflater.inflate(R.layout.view_panel_edit_file, null);
    	}
    	
    	if (this.panel_edit.getParent()==null) {
	    	RelativeLayout contentView = (RelativeLayout)this.findViewById(R.id.content_view);

	    	View cell = null;
	    	for (int i=0; i<lstFiles.getChildCount(); i++) {
	    		View child = lstFiles.getChildAt(i);
	    		if (child!=null) {
	    			View action = child.findViewById(R.id.list_item_edit);
	    			if (action!=null && action.getTag()!=null) {
			    		int p = Integer.valueOf(action.getTag().toString());
			    		if (p==index) {
			    			cell = child;
			    			break;
			    		}
	    			}
	    		}
	    	}
	    	
	    	// If the row is not on screen, nothing is shown and the buttons below are not rebound.
	    	if (cell==null)
	    		return;

	    	Rect windowRect = new Rect();
			Rect r = new Rect();
			contentView.getGlobalVisibleRect(windowRect);
			cell.getDrawingRect(r);
			int height = r.bottom - r.top;
			
			cell.getGlobalVisibleRect(r);
			int bottom = r.bottom + height;
	    	if (bottom>windowRect.bottom) {
	    		bottom = r.top;
	    	}
	    	
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					Setting.getScreenPixel(56));
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// Same placement rule as layoutPanelEdit: below the row, or above it when it would
			// pass the content bottom.
			layout.setMargins(0, bottom-height-windowRect.top, 0, 0);

			
			contentView.addView(this.panel_edit,layout);
			// The tag is what layoutPanelEdit and every action method read to find the item.
			this.panel_edit.setTag(index);

    		this.lockingFileList = true;
    	}
    	
    	// index points into adapter.items, which is one less than the list position, matching the
    	// position-1 stored in each row's edit button tag.
    	FileItem item = this.adapter.items.get(index);
		// The share actions are offered only for the Picture type, not Picture_Ex, and never for
		// folders.
		boolean isPhoto = (Setting.detectFileType(item.getName())==FileType.Picture);
		boolean isDirectory = item.isDirectory();
				
		if (isDirectory)
			isPhoto = false;
		
		//facebook
		View button = this.panel_edit.findViewById(R.id.rl_facebook);
		// Listeners are set again on each showing because the panel view is reused; each action
		// reads the index from the panel's tag when clicked.
		button.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				postToFacebook();
			}
		});
		button = this.panel_edit.findViewById(R.id.tab_facebook);
		// INVISIBLE rather than GONE keeps the hidden tab's space, so the other buttons stay in
		// place.
		if (isPhoto) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.INVISIBLE);
		}
		
		//tweet
		button = this.panel_edit.findViewById(R.id.rl_tweet);
		button.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				tweet();

			}
		});
		button = this.panel_edit.findViewById(R.id.tab_tweet);
		if (isPhoto) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.INVISIBLE);
		}
		
		//send file
		button = this.panel_edit.findViewById(R.id.rl_send);
		button.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				sendFile();
			}
		});
		button = this.panel_edit.findViewById(R.id.tab_send);
		// Sending is offered for every file but never for a folder.
		if (!isDirectory) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.INVISIBLE);
		}
		
		//copy
		button = this.panel_edit.findViewById(R.id.rl_copy);
		// Copy and delete have no visibility switch, so they are offered for every item, folders
		// included.
		button.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				copyFileTo();
			}
		});
		
		//delete
		button = this.panel_edit.findViewById(R.id.rl_delete);
		button.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				deleteFile();
			}
		});

    }
    
    /**
     * Result 0 is the canceled result, which a child returns when it finishes from the back key;
     * this explorer then stays open.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (resultCode==0)
    		return;
    	
    	// Only the close and back-to-results codes are forwarded; every other non-zero code is
    	// ignored.
    	if (resultCode==ACTIVITY_RESULT_CLOSE || resultCode==ACTIVITY_RESULT_BACKTOSEARCHRESULT) {
    		this.setResult(resultCode, data);
    		finish();
    	}
    }

	/**
	 * Row 0 is always the back-to-results row and rows 1..n map to items 0..n-1; the list is
	 * filled only through messages posted to the handler.
	 */
	protected static class FileListAdapter extends BaseAdapter {
		/**
		 * Codes posted to the handler below by the load and delete workers.
		 */
		private static final int MSG_RELOAD_DATA = 1;
		private static final int MSG_CONNECTION_ERROR = 2;
		private static final int MSG_PARSE_ERROR = 3;
		private static final int MSG_FAILED_TO_CREATE_FOLDER = 4;
		private static final int MSG_FAILED_TO_DELETE_FILE = 5;

		LayoutInflater inflater;
		Context mContext;
		List<FileItem> items;
		/**
		 * Set by load and cleared by the worker when it finishes or a WebDAV error stops it, so
		 * calls to load made in between are ignored.
		 */
		boolean loading;
		
		public FileListAdapter(Context context){
			inflater = LayoutInflater.from(context);
			this.mContext = context;
			this.items = new ArrayList<FileItem>();
			this.loading = false;
		}
		
		/**
		 * The loading flag stops a second load while one runs. The list is cleared at once; the
		 * worker hands the new items over in MSG_RELOAD_DATA, and the main thread adds and shows them.
		 */
		public void load() {
			if (loading)
				return;
			
			// The adapter's context must be this activity; load, the handler and getView all cast
			// to it.
			final FileSearchExplorerActivity activity = (FileSearchExplorerActivity)this.mContext;
			activity.loading_indicator.setVisibility(View.VISIBLE);
			
			loading = true;
			this.items.clear();
			this.notifyDataSetChanged();
			activity.lstFiles.forceLayout();
			
			new Thread(new Runnable() {
				private void removeReservedFiles(List<FileItem> files) {
				}
				
				// Adds one FileItem for each child of path whose name does not begin with a dot.
				// An unreadable path or a non-folder lists as null and adds nothing. When
				// recursive, names become paths relative to rootPath and subfolders are descended:
				// root /sdcard/a and file /sdcard/a/b/c.jpg give /b/c.jpg. Here it is called
				// non-recursively, so names are plain.
				private void recursivePath(String path, String rootPath, List<FileItem> items, boolean recursive) {
					File f = new File(path);
					File[] children = f.listFiles();
					if (children==null)
						return;
					
					for (File c : children) {
						String name = c.getName();
	
						if (!name.startsWith(".")) {
							if (recursive) {
								name = c.getPath();
								name = name.substring(rootPath.length(), name.length());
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
				
				@Override public void run() {
					Uri uri = ((FileSearchExplorerActivity)mContext).url;
					
					Log.d(TAG, "start to load files ...");

					List<FileItem> results = new ArrayList<FileItem>();
					
					//WebDAV
					if (uri.getScheme().equals("webdav")) {
				    	WebDAVClient client = new WebDAVClient();
				    	client.listDir(uri, results, false);

				    	// Connection and parse errors each post their own dialog message. Any
				    	// error ends the load without a reload message, so the indicator keeps
				    	// spinning behind the dialog and the list stays on its back row.
				    	if (client.error==WebDAVError.ConnectionError) {
				    		handler.sendEmptyMessage(MSG_CONNECTION_ERROR);
				    	}
				    	
				    	if (client.error==WebDAVError.ParseError) {
				    		handler.sendEmptyMessage(MSG_PARSE_ERROR);
				    	}

				    	if (client.error!=WebDAVError.None) {
				    		loading = false;
				    		return;
				    	}
				    	removeReservedFiles(results);
				    	
					}
					//File
					if (uri.getScheme().equals("file")) {
						try {
							recursivePath(uri.getPath(), uri.getPath(), results, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Ordering comes from FileItem's own compareTo.
					Collections.sort(results);
					
					// Any other scheme reaches here with an empty list, so only the back row is
					// shown.
					Message msg = new Message();
					msg.what = MSG_RELOAD_DATA;
					msg.obj = results;
					handler.sendMessage(msg);

					Log.d(TAG, "finish to load files");
					loading = false;
				}
			}).start();
		}
		
		/**
		 * Created with no Looper argument, so it binds to the thread constructing the adapter, the
		 * main thread in onCreate; handleMessage therefore runs on the UI thread.
		 */
		Handler handler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
		    	if (msg.what==MSG_RELOAD_DATA) {
		    		FileListAdapter adapter = FileListAdapter.this;
		    		FileSearchExplorerActivity activity = (FileSearchExplorerActivity)adapter.mContext;
		    		
		    		// A reload that arrives after onDestroy has cleared lstFiles is dropped.
		    		if (activity.lstFiles!=null) {
		    			// A message with no list only refreshes the view; load and delete always
		    			// send a whole new list, which replaces the items.
		    			if (msg.obj!=null) {
		    				adapter.items.clear();
		    				adapter.items.addAll((List<FileItem>)msg.obj);
		    			}
		    			adapter.notifyDataSetChanged();
		    			activity.loading_indicator.setVisibility(View.GONE);
		    		}
		    	}
		    	if (msg.what==MSG_CONNECTION_ERROR) {
		    		FileListAdapter adapter = FileListAdapter.this;
		    		
		    		Uri uri = ((FileSearchExplorerActivity)adapter.mContext).url;
		    		// The message names the server by the title of the saved WebDAV entry matching
		    		// this url; that entry is dereferenced without a check.
		    		ServerItem item = Setting.sharedInstance().getWebDAVItem(uri);

		    		String message = adapter.mContext.getResources().getString(R.string.dav_connection_error) + item.getTitle();
		    		String button = adapter.mContext.getResources().getString(R.string.dialog_button_ok);
		    		
		    		// The connection error dialog is built from the activity context. OK
		    		// finishes the explorer.
		    		Context ctx = adapter.mContext;
		    		// The dialog is built from the activity context; OK finishes the explorer.
		    		Dialog dlg = new AlertDialog.Builder(ctx)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle(message)
		            .setPositiveButton(button, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	((FileSearchExplorerActivity)adapter.mContext).finish();
		                }
		            })
		   		    .create();
		    		
		    		dlg.show();
		    	}
		    	if (msg.what==MSG_PARSE_ERROR) {
		    		FileListAdapter adapter = FileListAdapter.this;
		    		
		    		String button = adapter.mContext.getResources().getString(R.string.dialog_button_ok);
		    		
		    		Dialog dlg = new AlertDialog.Builder(adapter.mContext)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle(R.string.dav_parse_error)
		            .setPositiveButton(button, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	((FileSearchExplorerActivity)adapter.mContext).finish();
		                }
		            })
		   		    .create();
		    		
		    		dlg.show();
		    	}
		    	// These two failure dialogs carry no button, so they close only by being
		    	// cancelled, such as with the back key.
		    	if (msg.what==MSG_FAILED_TO_CREATE_FOLDER) {
		    		FileListAdapter adapter = FileListAdapter.this;
		    		String button = adapter.mContext.getResources().getString(R.string.dialog_button_ok);
		    		
		    		Dialog dlg = new AlertDialog.Builder(adapter.mContext)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle(R.string.failedToCreateFolder)
		   		    .create();
		    		
		    		dlg.show();
		    	}
		    	if (msg.what==MSG_FAILED_TO_DELETE_FILE) {
		    		FileListAdapter adapter = FileListAdapter.this;
		    		String button = adapter.mContext.getResources().getString(R.string.dialog_button_ok);
		    		
		    		Dialog dlg = new AlertDialog.Builder(adapter.mContext)
		            .setIcon(R.drawable.alert_dialog_icon)
		            .setTitle(R.string.failedToDeleteFile)
		   		    .create();
		    		
		    		dlg.show();
		    	}
		    }
		};
		
		/**
		 * Each threshold is strictly greater, so exactly 1024 bytes shows as "1024 B" and exactly
		 * 1048576 shows as "1024 KB". The pattern "#.##" keeps at most two decimals and drops
		 * trailing zeros: 1536 bytes gives "1.5 KB".
		 */
		private String getFileSizeText(long size) {
			String value;
			double s;
			if (size>(1024*1024*1024)) {
				s = (double)size / 1024d/1024d/1024d;
				value = String.valueOf(new DecimalFormat("#.##").format(s)) + " GB";
			} else if (size>(1024*1024)) {
				s = (double)size / 1024d/1024d;
				value = String.valueOf(new DecimalFormat("#.##").format(s)) + " MB";
			} else if (size>1024) {
				s = (double)size / 1024d;
				value = String.valueOf(new DecimalFormat("#.##").format(s)) + " KB";
			} else
				value = size + " B";
			return value;
		}

		/**
		 * One extra row for the back entry, so the count is 1 even when the folder is empty.
		 */
		public int getCount() {
			return this.items.size()+1;
		}
		
		public List<FileItem> getItems() {
			return this.items;
		}

		/**
		 * Row 0 has no FileItem behind it.
		 */
		public FileItem getItem(int position) {
			if (position==0)
				return null;
			return this.items.get(position-1);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Two row layouts are used: the plain one for the back row and folders, the subtitle one
		 * for files. A holder with a subtitle marks the subtitle layout, and a recycled view of
		 * the wrong kind is thrown away and inflated again.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final FileSearchExplorerActivity activity = (FileSearchExplorerActivity)mContext;
			
			if (position==0) {
				FileSearchCellHolder holder;
				if (convertView==null) {
					convertView = inflater.inflate(R.layout.list_item_normal, null);
					convertView.setMinimumHeight(56);
					holder = new FileSearchCellHolder();
					holder.icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
					holder.title = (TextView)convertView.findViewById(R.id.list_item_title);
					holder.action = (ImageView)convertView.findViewById(R.id.list_item_edit);
					convertView.setTag(holder);
				} else {
					holder = (FileSearchCellHolder)convertView.getTag();
					if (holder.subtitle!=null) {
						convertView = inflater.inflate(R.layout.list_item_normal, null);
						convertView.setMinimumHeight(56);
						holder = new FileSearchCellHolder();
						holder.icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
						holder.title = (TextView)convertView.findViewById(R.id.list_item_title);
						holder.action = (ImageView)convertView.findViewById(R.id.list_item_edit);
						convertView.setTag(holder);
					}
				}
				holder.title.setText(R.string.backToSearchResults);
				holder.icon.setImageResource(R.drawable.back);
				holder.action.setVisibility(View.INVISIBLE);
				// The back row's edit button carries no tag, so the panel searches in
				// showEditPanel and layoutPanelEdit skip it.
				holder.action.setTag(null);
			} else {
				FileItem item = this.items.get(position-1);
				FileSearchCellHolder holder;
				if (convertView==null) {
					convertView = inflater.inflate(R.layout.list_item_subtitle, null);
					convertView.setMinimumHeight(Setting.getScreenPixel(56));
					holder = new FileSearchCellHolder();
					holder.icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
					holder.title = (TextView)convertView.findViewById(R.id.list_item_title);
					holder.subtitle = (TextView)convertView.findViewById(R.id.list_item_subtitle);
					holder.action = (ImageView)convertView.findViewById(R.id.list_item_edit);
					convertView.setTag(holder);
				} else {
					holder = (FileSearchCellHolder)convertView.getTag();
				}
				if (item.isDirectory()) {
					if (holder.subtitle!=null) {
						convertView = inflater.inflate(R.layout.list_item_normal, null);
						convertView.setMinimumHeight(56);
						holder = new FileSearchCellHolder();
						holder.icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
						holder.title = (TextView)convertView.findViewById(R.id.list_item_title);
						holder.action = (ImageView)convertView.findViewById(R.id.list_item_edit);
						convertView.setTag(holder);
					}
				} else {
					if (holder.subtitle == null) {
						convertView = inflater.inflate(R.layout.list_item_subtitle, null);
						convertView.setMinimumHeight(56);
						holder = new FileSearchCellHolder();
						holder.icon = (ImageView)convertView.findViewById(R.id.list_item_icon);
						holder.title = (TextView)convertView.findViewById(R.id.list_item_title);
						holder.subtitle = (TextView)convertView.findViewById(R.id.list_item_subtitle);
						holder.action = (ImageView)convertView.findViewById(R.id.list_item_edit);
						convertView.setTag(holder);
					}
				}
				
				holder.action.setVisibility(View.VISIBLE);
				// The tag holds the item index (position-1) and is read when clicked, so a
				// recycled row always reports its current item.
				holder.action.setTag(position-1);
				holder.action.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						FileListAdapter adapter = FileListAdapter.this;
						final FileSearchExplorerActivity activity = (FileSearchExplorerActivity)adapter.mContext;
						activity.onEdit(Integer.valueOf(v.getTag().toString()));
					}
				});
				holder.title.setText(Setting.getLastPathComponent(item.getName()));
				if (item.isDirectory()) {
					holder.icon.setImageResource(R.drawable.folder);
				} else {
					Setting.FileType type = Setting.detectFileType(item.getName());
					if (type == FileType.Picture || type == FileType.Picture_Ex) {
						holder.icon.setImageResource(R.drawable.photo);
					} else if (type == FileType.Audio || type == FileType.Audio_Ex) {
						holder.icon.setImageResource(R.drawable.music);
					} else if (type == FileType.Video || type == FileType.Video_Ex) {
						holder.icon.setImageResource(R.drawable.video);
					} else {
						holder.icon.setImageResource(R.drawable.document);
					}
					String text_fileSize = getFileSizeText(item.getSize());
					
					
					String subtitle = text_fileSize;
					// Metadata is looked up only for the Audio, Video and Picture types, but only
					// a Picture with a known width gets dimensions, as in "2.4 MB, 1024×768".
					if (type == FileType.Audio
							|| type == FileType.Video
							|| type==FileType.Picture) {
						MediaMetadata metadata = MediaCenter.instance().metadataForURL(Setting.urlWithFullPath(activity.url, item));
						if (type==FileType.Picture && metadata.getWidth()>0) {
							subtitle += ", " + metadata.getWidth() + "×" + metadata.getHeight();
						}
					}
					holder.subtitle.setText(subtitle);
				}
			}
			return convertView;
		}
		
		static class FileSearchCellHolder {
			ImageView icon;
			TextView title;
			TextView subtitle;
			ImageView action;
		}
		
	}
	
	/**
	 * Toggles the panel: when any panel is shown, even for another row, this closes it, and a
	 * second tap is needed to open it for the new row.
	 */
	final void onEdit(int position) {
		if (panel_edit!=null&&panel_edit.getParent()!=null) {
    		this.hideOverlayViews();
		} else {
			showEditPanel(position);
		}
	}
	
	/**
	 * hideOverlayViews detaches the panel but keeps its tag, so the chosen index is still readable
	 * afterwards.
	 */
	private void postToFacebook() {
		this.hideOverlayViews();
		
		if (this.panel_edit.getTag()!=null) {
			int index = Integer.valueOf(this.panel_edit.getTag().toString());

			FileItem item = this.adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);
			// Passes 0 as the size argument; the item opens through FileHandle's share path.
			FileHandle.sharedInstance().openFile(uri, this, 0, FileHandle.OpenType.Facebook);
		}
	}
	
	private void tweet() {
		this.hideOverlayViews();
		
		if (this.panel_edit.getTag()!=null) {
			int index = Integer.valueOf(this.panel_edit.getTag().toString());

			FileItem item = this.adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);
			FileHandle.sharedInstance().openFile(uri, this, 0, FileHandle.OpenType.Tweet);
		}
	}
	
	private void sendFile() {
		this.hideOverlayViews();
		
		if (this.panel_edit.getTag()!=null) {
			int index = Integer.valueOf(this.panel_edit.getTag().toString());

			FileItem item = this.adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);
			// The file opens through FileHandle with the email type.
			FileHandle.sharedInstance().openFile(uri, this, 0, FileHandle.OpenType.Email);
		}
	}
	
	private void copyFileTo() {
		this.hideOverlayViews();
		
		if (this.panel_edit.getTag()!=null) {
			int index = Integer.valueOf(this.panel_edit.getTag().toString());

			FileItem item = this.adapter.getItems().get(index);
			Uri uri = Setting.urlWithFullPath(url, item);
			// Hands the full url to FileHandle to copy the item elsewhere.
			FileHandle.sharedInstance().transferFile(uri, this);
		}
	}
	
	private void deleteFile() {
		this.hideOverlayViews();
		
		if (this.panel_edit.getTag()!=null) {
			// The index is fixed when the confirmation dialog is built and used again by the
			// worker after the user confirms.
			final int index = Integer.valueOf(this.panel_edit.getTag().toString());
			
			FileItem fileItem = this.adapter.items.get(index); 
			Uri tempUri = Setting.urlWithFullPath(this.url, fileItem);
			final Uri webUri = tempUri;
			
			Dialog dlg = new AlertDialog.Builder(this)
	           .setIcon(R.drawable.alert_dialog_icon)
	           .setTitle(R.string.tip)
	           .setMessage(R.string.confirmdeletion)
	           .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	   // Deletion runs on a worker thread; the outcome reaches the UI only through
	            	   // the adapter's handler.
	            	   new Thread(new Runnable() {					
							@Override
							public void run() {
			            	   
				            	   boolean result = false;

			            	   		try {
					            	   // The scheme check ignores case; any other scheme is
					            	   // treated as a local path.
					            	   if (webUri.getScheme().equalsIgnoreCase("webdav")) {
					            		   WebDAVClient client = new WebDAVClient();
					            		   result = client.delete(webUri);
					            	   } else {
							               	File fd = new File(webUri.getPath());
							               	result = this.delete(fd);
					            	   }
			            	   
			            	   }
			            	   catch (Exception e) {
			            		   e.printStackTrace();
			            	   }
			            	   
			            	   if (result) {
			    	               //update adapter
			    	               List<FileItem> rest = new ArrayList<FileItem>(adapter.items);
			    	               rest.remove(index);
			    	               
			    	               //update view
			    	               adapter.handler.obtainMessage(FileListAdapter.MSG_RELOAD_DATA, rest).sendToTarget();
			            	   } else {
			            		   adapter.handler.sendEmptyMessage(FileListAdapter.MSG_FAILED_TO_DELETE_FILE);
			            	   }
						}
	            		   
	            		   // Deletes a folder's contents before the folder, because File.delete
	            		   // fails on a folder that is not empty. Child results are ignored; the
	            		   // final delete reports whether the folder itself went. A null listing
	            		   // throws in the loop, and the outer catch leaves the result false.
	            		   private boolean delete(File fd) {
			               		if (fd.isDirectory()) {
			            			String[] ss = fd.list();
			            			//remove the directory's contents first
			            			for (String c : ss) {
			            				delete(new File(fd.getAbsolutePath() + "/" + c));
			            			}
			            		}
			            		return fd.delete();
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
	 * Row 0 goes back to the search results; other rows open the tapped item.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			final FileSearchExplorerActivity activity = FileSearchExplorerActivity.this;
			
			if (position==0) {
				activity.setResult(FileSearchExplorerActivity.ACTIVITY_RESULT_BACKTOSEARCHRESULT);
				activity.finish();
			} else {
				// Converts the list position into an index into adapter.items.
				position -= 1;
				Intent intent = null;
				FileItem item = activity.adapter.items.get(position);
				Uri newUrl = Setting.urlWithFullPath(activity.url, item);
				
				if (item.isDirectory()) {
					intent = new Intent();
					intent.setClass(activity, FileSearchExplorerActivity.class);
					intent.putExtra("url", newUrl);
				}
				else {
					
					// The type is detected from the full url here, while the photo and audio scans
					// below detect it from the item names.
					FileType fileType = Setting.detectFileType(newUrl);
					
					if (fileType == FileType.Picture) {
						ArrayList<Uri> items = new ArrayList<Uri>();
						int count = 0;
						int index = 0;
						// Collects every Picture file in list order and finds the tapped one's
						// place among them. Items [folder, a.jpg, b.txt, c.jpg] with c.jpg tapped
						// (index 3) give [a.jpg, c.jpg] and index 1.
						for (int i=0; i<activity.adapter.items.size(); i++) {
							FileItem fitem = activity.adapter.items.get(i);
							if (!fitem.isDirectory()) {
								if (Setting.detectFileType(fitem.getName())==FileType.Picture) {
									items.add(Setting.urlWithFullPath(activity.url, fitem));
									if (i==position)
										index = count;
									count += 1;
								}
							}
						}
			        	intent = new Intent();
			        	intent.setClass(activity, PhotoActivity.class);
			        	// The photo list is passed through the shared Setting instance; only the
			        	// starting index travels in the intent.
			        	Setting.sharedInstance().setPhotoItems(items);
			        	intent.putExtra("index", index);
					}
					
					if (fileType == FileType.Audio) {
						ArrayList<Uri> urls = new ArrayList<Uri>();
						int count = 0;
						int index = 0;
						for (int i=0; i<activity.adapter.items.size(); i++) {
							FileItem fitem = activity.adapter.items.get(i);
							if (!fitem.isDirectory()) {
								if (Setting.detectFileType(fitem.getName())==FileType.Audio) {
									urls.add(Setting.urlWithFullPath(activity.url, fitem));
									if (i==position)
										index = count;
									count += 1;
								}
							}
						}

			        	AudioPlayer player = AudioPlayer.getInstance();
			        	// Audio plays in place through the shared player, with no intent, so this
			        	// screen stays open.
			        	player.playList(urls, index);
					}
					
					
					if (fileType == FileType.Video) {
						// Files below Integer.MAX_VALUE bytes open at once; larger ones show a
						// warning first unless the user turned it off.
						if (item.getSize()<Integer.MAX_VALUE) {
							AudioPlayer.getInstance().stop();
							Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(newUrl));
				        	intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("oneshot", 0);
							intent.putExtra("configchange", 0);
							intent.setDataAndType(videoUri , "video/*");
						} else {
							final Uri movieUrl = newUrl;
							if (!Setting.sharedInstance().isNoVideoSizeWarning()) {
					        	// Both dialog buttons start the video themselves with
					        	// startActivity and show a toast on failure; the second also saves
					        	// the choice to skip this warning from now on. intent stays null
					        	// here, so nothing else is started below.
					        	Dialog dlg = new AlertDialog.Builder(activity)
					            .setIcon(R.drawable.alert_dialog_icon)
					            .setTitle(R.string.attention)
					            .setMessage(R.string.video_size_gt_2gb)
					            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
										AudioPlayer.getInstance().stop();
										Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(movieUrl));
										Intent in = new Intent(Intent.ACTION_VIEW);
										in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										in.putExtra("oneshot", 0);
										in.putExtra("configchange", 0);
										in.setDataAndType(videoUri, "video/*");
										try {
											activity.startActivity(in);
										} catch (Exception e) {
											Toast.makeText(activity, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
										}

					                }
					            })
					            .setNegativeButton(R.string.dialog_button_no_warning, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
										Setting.sharedInstance().setNoVideoSizeWarning(true);
										Setting.Save();
										
										AudioPlayer.getInstance().stop();
										Uri videoUri = Uri.parse(Setting.sharedInstance().getEncodedURL(movieUrl));
										Intent in = new Intent(Intent.ACTION_VIEW);
										in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										in.putExtra("oneshot", 0);
										in.putExtra("configchange", 0);
										in.setDataAndType(videoUri , "video/*");
										try {
											activity.startActivity(in);
										} catch (Exception e) {
											Toast.makeText(activity, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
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
								intent.setDataAndType(videoUri , "video/*");
							}
							
						}
					}
					
					if (fileType == FileType.Html
							|| fileType == FileType.Text) {
						intent = new Intent();
						intent.setClass(activity, WebViewActivity.class);
						// Html and Text files open in WebViewActivity with the WebDAV form of the
						// url.
						intent.putExtra("url", Setting.sharedInstance().getWebDAVUri(newUrl));

					}
					
					if (	fileType == FileType.Excel ||
							fileType == FileType.Word ||
							fileType == FileType.PowerPoint ||
							fileType == FileType.PDF ||
							fileType == FileType.Zip ||
							fileType == FileType.Apk) {
						// Office documents, PDFs, archives and packages are handed to FileHandle
						// together with their size.
						FileHandle.sharedInstance().openFile(newUrl, activity, item.getSize(), FileHandle.OpenType.Open);
					}
				}
				
				// Types that set no intent start nothing here. The request code 0 routes child
				// results to onActivityResult, and a launch failure, such as no app for the video,
				// is only logged.
				if (intent!=null) {
					try {
						activity.startActivityForResult(intent, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	};
}
