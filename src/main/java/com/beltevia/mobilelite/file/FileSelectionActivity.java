/*
 * Lets the user pick a destination folder for a pending copy or move, starting from the Uri in the
 * "url" extra, which uses either the "webdav" or the "file" scheme. onCreate reads that Uri,
 * builds the folder list and calls the adapter's load, which lists the folder on a worker thread
 * through WebDAVClient or java.io.File. The worker keeps only directories and posts them to the
 * adapter's Handler, which adds them to the list on the main thread. Tapping a folder opens
 * another instance of this activity one level deeper. Any non-cancel result is passed back up, so
 * the whole chain closes once Copy, Move or Cancel is pressed at any depth.
 */
package com.beltevia.mobilelite.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.FileItem;
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.webdav.WebDAVClient;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileSelectionActivity extends Activity{
	
	private ListView lstFiles;
	private FileExplorerAdapter adapter;	
	/**
	 * Folder shown by this screen; the adapter's worker thread and Handler read it by casting
	 * their Context, so the adapter only works when built with a FileSelectionActivity.
	 */
	Uri url;
	private TextView textTitle;
	private AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes the adapter's items, which hold only directories after a load, so
			// the directory check only skips rows with other content.
			FileItem fi = adapter.getItems().get(position);
			if(fi.isDirectory() == true){
				Uri fullPathUrl = Setting.urlWithFullPath(url, fi);
				Intent newIntent = new Intent();
				newIntent.setClass(FileSelectionActivity.this, FileSelectionActivity.class);
				newIntent.putExtra("url", fullPathUrl);
				// Request code 0 is not checked; onActivityResult reacts only to the result code.
				startActivityForResult(newIntent,0);
			}
		}
		
	};
	
	private View.OnClickListener onCancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel returns RESULT_FIRST_USER rather than RESULT_CANCELED, so every parent
			// selection screen forwards it and finishes as well; only Back, which gives
			// RESULT_CANCELED, pops a single level.
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
	};
	
	private View.OnClickListener onCopyClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Uri toUrl = url;
			// Only local folders are checked for write permission; a webdav destination goes
			// straight to the copy.
			if(toUrl.getScheme().equals("file")){
				File file = new File(toUrl.getPath());
				if(file.canWrite() == false){
					String strOK = FileSelectionActivity.this.getResources().getString(R.string.dialog_button_ok);
					String strTitle = FileSelectionActivity.this.getResources().getString(R.string.folder_cannot_write);
					Dialog alertDialog = new AlertDialog.Builder(FileSelectionActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(strTitle)
					.setPositiveButton(strOK, null)
					.create();
					alertDialog.show();
					return;
				}
			}FileSelectionActivity.this.setResult(Activity.RESULT_FIRST_USER);
			finish();
			FileHandle.sharedInstance().copyTo(toUrl);
		}
	};
	
	private View.OnClickListener onMoveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same steps as the copy handler, but the destination goes to FileHandle's moveTo.
			Uri toUrl = url;
			if(toUrl.getScheme().equals("file")){
				File file = new File(toUrl.getPath());
				if(file.canWrite() == false){
					String strOK = FileSelectionActivity.this.getResources().getString(R.string.dialog_button_ok);
					String strTitle = FileSelectionActivity.this.getResources().getString(R.string.folder_cannot_write);
					Dialog alertDialog = new AlertDialog.Builder(FileSelectionActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(strTitle)
					.setPositiveButton(strOK, null)
					.create();
					alertDialog.show();
					return;
				}
			}FileSelectionActivity.this.setResult(Activity.RESULT_FIRST_USER);
			finish();
			FileHandle.sharedInstance().moveTo(toUrl);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getIntent().getExtras();
		// The caller must put a Uri under "url"; nothing here handles a missing extra.
		url = (Uri)bundle.get("url");
		boolean isRoot = true;
		boolean isEnable = true;
		
		// copy and move are disabled at the root
		String[] components = url.getPath().split("/");
		for(String component : components){
			if(component.length() > 0){
				isRoot = false;
				break;
			}
		}
		if(isRoot == true)
			isEnable = false;
	    
        setContentView(R.layout.view_file_explorer_select);
        adapter = new FileExplorerAdapter(this);        
        lstFiles = (ListView) findViewById(R.id.lstFiles);
        lstFiles.setAdapter(adapter);
        lstFiles.setOnItemClickListener(OnItemClick);        
        
        Button buttonCancel = (Button)findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(onCancelClick);
        Button buttonCopy = (Button)findViewById(R.id.button_copy);
        buttonCopy.setOnClickListener(onCopyClick);
        buttonCopy.setEnabled(isEnable);
        Button buttonMove = (Button)findViewById(R.id.button_move);
        buttonMove.setOnClickListener(onMoveClick);
        buttonMove.setEnabled(isEnable);
        
        textTitle = (TextView)findViewById(R.id.label_title);
        setTitle();
        // The list is loaded only after the adapter is attached and the title set; the worker
        // thread fills it later.
        adapter.load();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// RESULT_CANCELED comes from Back on a child screen and keeps this one open; any other
		// code is passed on, so the stack unwinds back to whoever started HomeSelectionActivity.
		if(resultCode != RESULT_CANCELED){
			setResult(resultCode, data);
			finish();
		}
	}
	
	private void setTitle(){
		// At a root there is no last segment, so a webdav root shows the server title taken from
		// Setting, and a local root shows "/".
		String title = url.getLastPathSegment();
		if(title == null || title.length() == 0 || title == "/"){
			String scheme = url.getScheme();
			if(scheme.equalsIgnoreCase("webdav")){
				ServerItem item = Setting.sharedInstance().getWebDAVItem(url);
				title = item.getTitle();
			}			
			if(scheme.equalsIgnoreCase("file"))
				title = "/";
		}
		textTitle.setText(title);
	}
	
	static class FileExplorerAdapter extends BaseAdapter {
		
		final Context mContext;
		final List<FileItem> items;
		/**
		 * Reference to this adapter, so the anonymous Handler can call notifyDataSetChanged.
		 */
		FileExplorerAdapter myAdapter;
		/**
		 * Makes load ignore calls while a listing is in progress; it is set on the main thread and
		 * cleared on the worker thread.
		 */
		boolean loading;
		
		private LayoutInflater inflater;
		// for holder properties
		private SimpleDateFormat dateFormatter;
		
		//handler
		private static final int MSG_RELOAD_DATA = 1;
		private static final int MSG_CONNECTION_ERROR = 2;
		private static final int MSG_PARSE_ERROR = 3;
		/**
		 * A Handler built with no arguments binds to the Looper of the thread that constructs it,
		 * here the main thread in onCreate, so list updates and dialogs run on the UI thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_RELOAD_DATA){
					// The main thread changes items only here; load already cleared them before
					// the worker started.
					items.addAll((List<FileItem>) msg.obj);
					myAdapter.notifyDataSetChanged();
					FileSelectionActivity selActivity = (FileSelectionActivity)mContext;
				}
				
				// The dialog title is the error text followed by the server title. OK finishes
				// without setting a result, so the parent sees RESULT_CANCELED and stays open.
				if(msg.what == MSG_CONNECTION_ERROR){
					FileSelectionActivity selectionActivity = (FileSelectionActivity)mContext;
					Uri url = selectionActivity.url;
					ServerItem item = Setting.sharedInstance().getWebDAVItem(url);
					String strError = mContext.getResources().getString(R.string.dav_connection_error);
					String strTitle = strError + item.getTitle();
					String strOK = mContext.getResources().getString(R.string.dialog_button_ok);

					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(strTitle)
							.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {						
									((FileSelectionActivity)mContext).finish();
								}
							})
							.create();

					alertDialog.show();
				}
				
				// A listing that could not be parsed shows a fixed title, and OK closes this
				// screen the same way.
				if(msg.what == MSG_PARSE_ERROR){
					String strOK = mContext.getResources().getString(R.string.dialog_button_ok);

					AlertDialog alertDialog = new AlertDialog.Builder(mContext)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.dav_parse_error)
							.setPositiveButton(strOK, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {						
									((FileSelectionActivity)mContext).finish();
								}
							})
							.create();

					alertDialog.show();
				}
			}
		};
		
		public FileExplorerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
			mContext = context;
			items = new ArrayList<FileItem>();
			myAdapter = this;
			loading = false;
		}
		
		/**
		 * Clearing items and notifying at once empties the visible list before the new listing
		 * arrives.
		 */
		public void load() {
			if(loading == false){
				FileSelectionActivity fromActivity = (FileSelectionActivity)mContext;
				loading = true;
				items.clear();
				notifyDataSetChanged();
				Thread thread = new Thread(new Runnable() {

					private void removeReservedFiles(List<FileItem> resource){
					}
					
					// Lists the children of path and skips names starting with "."; listFiles
					// returns null for a non-directory or unreadable path, and then nothing is
					// added. It recurses only when removeRootPath is true, and the call below
					// passes false, so only direct children are listed.
					private void recursivePath(String path, String rootPath, List<FileItem> addto, boolean removeRootPath){
						File file = new File(path);
						File[] files = file.listFiles();
						if(files == null)
							return ;
						for(File child : files){
							String name = child.getName();
							if(name.startsWith(".") == true)
								continue;
							if(removeRootPath == true){
								name = child.getPath();
								name = name.substring(rootPath.length(), name.length() - rootPath.length());
							}
							FileItem fi = new FileItem();
							fi.setDirectory(child.isDirectory());
							fi.setSize(child.length());
							fi.setModifiedDate(new Date(child.lastModified()));
							fi.setName(name);
							addto.add(fi);
							boolean recurision = false;
							if(removeRootPath == true && child.isDirectory() == true)
								recurision = true;
							if(recurision == true)
								recursivePath(child.getAbsolutePath(),rootPath, addto, removeRootPath);
						}
					}
					@Override
					public void run() {	
						Uri url = ((FileSelectionActivity)mContext).url;
						List<FileItem> tmpItems = new ArrayList<FileItem>();
						// Any WebDAV error other than None ends the load without a reload message,
						// leaving the list empty behind the error dialog.
						if(url.getScheme().equals("webdav")){
							WebDAVClient client = new WebDAVClient();
							client.listDir(url, tmpItems, false);
							if(client.error == WebDAVClient.WebDAVError.ConnectionError)
								handler.sendEmptyMessage(MSG_CONNECTION_ERROR);
							if(client.error == WebDAVClient.WebDAVError.ParseError)
								handler.sendEmptyMessage(MSG_PARSE_ERROR);
							if(client.error != WebDAVClient.WebDAVError.None){
								loading = false; return ;
							}
							removeReservedFiles(tmpItems);
						}
						if(url.getScheme().equals("file"))
							recursivePath(url.getPath(), url.getPath(), tmpItems, false);
						// Sorting uses FileItem's own natural ordering.
						Collections.sort(tmpItems);
						// only folders can be chosen as a destination; the main thread adds them
						// to items when the message arrives
						List<FileItem> folders = new ArrayList<FileItem>();
						for(FileItem fi : tmpItems){
							if(fi.isDirectory() == true){
								folders.add(fi);
							}
						}
						// The folders list is a separate list handed to the main thread, so
						// clearing tmpItems does not affect what the Handler adds.
						tmpItems.clear();
						Message msg = new Message();
						msg.what = MSG_RELOAD_DATA;
						msg.obj = folders;
						handler.sendMessage(msg);
						loading = false;
					}
				});
				thread.start();
			}
		}

		public List<FileItem> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public FileItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0; the click handler works from the position instead.
			return 0;
		}
		private String getFileSizeText(long size)
		{
			String text = "";
			if(size > 1024 * 1024 * 1024){
				double d = (double)size / (1024 * 1024 * 1024);
				text = String.valueOf(new DecimalFormat("#.##").format(d));
				text += " GB";
			} else if (size > 1024 * 1024){
				double d = (double)size / (1024 * 1024);
				text = String.valueOf(new DecimalFormat("#.##").format(d));				
				text += " MB";
			} else if (size > 1024) {
				double d = (double)size / 1024;
				text = String.valueOf(new DecimalFormat("#.##").format(d));
				text += " KB";
			} else {
				text = String.valueOf(size);					
				text += " B";
			}
			return text;
		}
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			FileViewHolder holder;

			if ((convertView == null)) {
				convertView = inflater.inflate( R.layout.list_item_normal, null);
				// The minimum height is in pixels.
				convertView.setMinimumHeight(56);

				holder = new FileViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
				holder.title = (TextView) convertView.findViewById(R.id.list_item_title);

				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}

			FileItem item = items.get(index);
			// Rows show only the last path component of each name, with a folder icon, because the
			// list holds only directories.
			holder.title.setText(Setting.getLastPathComponent(item.getName()));

			holder.icon.setImageResource(R.drawable.folder);

			return convertView;
		}

		static class FileViewHolder{
			ImageView icon;
			TextView title;
			TextView date;
			TextView size;
		}
	}
}
