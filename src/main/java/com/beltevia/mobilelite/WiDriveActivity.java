package com.beltevia.mobilelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.configurations.Configuration;
import com.beltevia.mobilelite.file.FileExplorerActivity;
import com.beltevia.mobilelite.help.HelpActivity;
import com.beltevia.mobilelite.media.MediaCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

public class WiDriveActivity extends Activity
{

	private final static String TAG = "WiDriveActivity";
	private ListView lstFiles = null;
	private Uri url;

	/**
	 * Static so the static handler can reach the current list without holding a reference to the
	 * activity.
	 */
	private static HomeListAdapter adapter = null;
	static Handler handler = null;
	boolean visible;
	/**
	 * True while a refresh thread is running; refreshWiDrives and onResume check it so that
	 * refreshes don't overlap.
	 */
	boolean loading;

	ImageButton buttonRefresh;

	/**
	 * Maps a row index to a server or to the SD card, using the same row layout as
	 * HomeListAdapter.getCount: server rows first, then the SD card row.
	 */
	private AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener()
	{

		public void onItemClick(AdapterView<?> parent, View view, int index, long id)
		{
			
			try
			{
				List<ServerItem> widrives = Setting.sharedInstance().getWidriveServers();
				int widriveCount = widrives.size();
				
				// With no servers, row 0 is the placeholder, so the SD card row moves to index 1.
				if(widriveCount == 0)
					widriveCount = 1;//"Search Mobile Lite"
				
				if(index >= widriveCount)			
				{
					// With 2 servers the SD card row is index 2; with none it is index 1.
					if(index == widriveCount)
					{
						if (!Setting.sharedInstance().isSDCardMounted())
						{
	        				Dialog alertDialog = new AlertDialog.Builder(	WiDriveActivity.this ).setIcon(
	        						R.drawable.alert_dialog_icon).setTitle(R.string.no_sd_card ).setPositiveButton(
	        								R.string.dialog_button_ok, null).create();
	        				alertDialog.show();
						}
						else
						{
							url = Uri.fromFile(Environment.getExternalStorageDirectory());
							// Appends a trailing slash so that the explorer treats the URI as a
							// directory.
							url = Uri.parse (url.toString() + "/");
				
							Intent intent = new Intent();
							intent.setClass(WiDriveActivity.this, FileExplorerActivity.class);
							intent.putExtra("url", url);
				
							startActivityForResult(intent, 0);
				
							// Media playback for the SD card is prepared with a Local server item
							// named localhost.
							ServerItem server = new ServerItem();
				    		server.setServerType(ServerItem.ServerType.Local);
				    		server.setName("localhost");
				    		MediaCenter.instance().prepareForServerItem(server);
						}
					}
				}
				else
				{
					// This is the placeholder row: with 0 servers, index 0 gives widriveCount 1
					// but size 0, so the tap does nothing.
					if(index >= widrives.size())
						return;
					
					ServerItem serverItem = widrives.get(index);

					url = Uri.parse("webdav://" + serverItem.getName());
					url = Uri.parse (url.toString() + "/");
		
					Intent intent = new Intent();
					intent.setClass(WiDriveActivity.this, FileExplorerActivity.class);
					intent.putExtra("url", url);
		
					startActivityForResult(intent, 0);
		
					MediaCenter.instance().prepareForServerItem(serverItem);

					// Stores the server IP in the global Configuration after the explorer has been
					// started.
					Configuration.instance().setServerIP(serverItem.getIp());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		
		}
	
	};


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A custom title must be requested before setContentView, and its layout set after it, or
        // the window rejects the feature.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.view_root);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wt_root);

    	lstFiles = (ListView) findViewById(R.id.lstFiles);
    	
        ImageButton ib_help = (ImageButton) findViewById(R.id.ib_help);
        ib_help.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	Intent intent = new Intent();
            	Setting.sharedInstance();
				intent.setClass(WiDriveActivity.this, HelpActivity.class);
				
				WiDriveActivity.this.startActivity(intent);
            }
        });
        Setting.sharedInstance();
        
        buttonRefresh = (ImageButton) findViewById(R.id.ib_refresh);
        buttonRefresh.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	refreshWiDrives();
            }
        });

        visible = false;
    	// A message with what 1024 redraws the list, 100 hides the refresh button, 200 shows it,
    	// and 300 toasts an address; several checks can match the same message.
    	handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what == 1024 && adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				
				if(msg.what == 100)
				{
					buttonRefresh.setVisibility(View.INVISIBLE);
				}
				if(msg.what == 200)
				{
					buttonRefresh.setVisibility(View.VISIBLE);
				}
				
				if(msg.what == 300)
				{
					// Formats the first four bytes as dotted decimal, masking with 0xff so that a
					// signed byte such as -64 prints as 192.
					byte[] ipArray = (byte[])msg.obj;
					
					String ipString = "";
					ipString += (ipArray[0] & 0xff);
					ipString += ".";
					ipString += (ipArray[1] & 0xff);
					ipString += ".";
					ipString += (ipArray[2] & 0xff);
					ipString += ".";
					ipString += (ipArray[3] & 0xff);
					Toast.makeText(WiDriveActivity.this, ipString, Toast.LENGTH_LONG).show();
				}
			}
		};

        //Title
		TextView label_title = (TextView) findViewById(R.id.label_title);
		label_title.setText(R.string.devices);
        
        
		loading = false;
	    adapter = new HomeListAdapter(this);
    	lstFiles.setAdapter(adapter);
    	lstFiles.setOnItemClickListener(onClickListener);
    	// Kept in a field so that onDestroy can unregister the same receiver instance.
    	broadcastReceiver = registerSDCardStateChangeListener(this);
		
    	// The flag is cleared and saved before help is launched, so the manual opens only on the
    	// first start.
    	if(Setting.sharedInstance().isShowHelpManual())
    	{
			Setting.sharedInstance().setShowHelpManual(false);
			Setting.Save();

    		
        	Intent intent = new Intent(WiDriveActivity.this, HelpActivity.class);
        	startActivity(intent);
    	}
    }

    private BroadcastReceiver broadcastReceiver;

    
    public void unRegisterSDCardStateChangeListener(Activity act, BroadcastReceiver mSDCardStateChangeListener)
    {
    	act.unregisterReceiver(mSDCardStateChangeListener);
    }
	
	/**
	 * Runs only while the SD card was being browsed. FLAG_ACTIVITY_CLEAR_TOP finishes the
	 * activities above this one, returning the user here.
	 */
	private void popActivities() 
	{		
		if  (	(url != null) && 
				(url.getScheme().equalsIgnoreCase("file"))
			)
		{
			Intent intent = new Intent(this,WiDriveActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
    
    
    /**
     * Registers a receiver for SD card media events on the given activity and returns it so the
     * caller can unregister it later.
     */
    public BroadcastReceiver registerSDCardStateChangeListener(Activity act)
    {
    	BroadcastReceiver mSDCardStateChangeListener = new BroadcastReceiver()
    	{
    		public void onReceive(Context context, Intent intent)
    		{
    			String action = intent.getAction();
    			if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED) ||
    					action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED) ||
    					action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
    					action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT))
    			{
    				// Removal, unmount, bad removal and eject all leave the card row stale, and
    				// also close a file browser opened from it.
    				popActivities();
    				adapter.notifyDataSetChanged();

    			}
    			if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED))
    			{
    				adapter.notifyDataSetChanged();
    			}
    		}
    	};

    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    	filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    	filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    	filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    	filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data URI; a filter with no data scheme would not match
        // them.
        filter.addDataScheme("file");

    	act.registerReceiver(mSDCardStateChangeListener, filter);
    	return mSDCardStateChangeListener;
    }
    
    @Override
	public void onDestroy()
	{
    	unRegisterSDCardStateChangeListener(this,broadcastReceiver);
    	broadcastReceiver = null;
    	super.onDestroy();
	}

	/**
	 * Deletes WiDrive.log from external storage and ignores any error.
	 */
	private void cleanLog()
	{
		try
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			File logFile = new File(sdcardDir.getAbsolutePath() + "/WiDrive.log");
			if(logFile.exists())
				logFile.delete();
		}catch(Exception e){
			
		}
	}
	
    /**
     * Appends the exception's stack trace to WiDrive.log on external storage and creates the file
     * if it is missing. A null exception or any I/O failure is ignored.
     */
    final void writeLog(Exception e)
	{
    	if(e == null)
    		return;
    	
		try
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			File logFile = new File(sdcardDir.getAbsolutePath() + "/WiDrive.log");
			if(!logFile.exists())
			{
				logFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(logFile, true);
			PrintStream ps=new PrintStream(fos);
			e.printStackTrace(ps);
			ps.flush();
	        fos.close();
		}
		catch(Exception ee)
		{
		}
	}
	
	/**
	 * Each resume deletes the log, clears url so popActivities only reacts to browsing started
	 * after this point, and starts a refresh unless one is already running.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		cleanLog();
		Log.d(TAG,"onResume");
		
        url = null;
        
        visible = true;
        
        if(!loading)
        {
        	adapter.notifyDataSetChanged();
        	refreshWiDrives();
        }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		visible = false;
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
	}
    
    /**
     * Row layout for n servers: rows 0 to n-1 are servers and row n is the SD card. For n = 0, row
     * 0 is the search placeholder and row 1 is the SD card.
     */
    private static class HomeListAdapter extends BaseAdapter 
    {
		private Context mContext;
        private LayoutInflater inflater;
		private Bitmap icon_widrive;
        
        public HomeListAdapter(Context context) {
        	mContext = context;
            inflater = LayoutInflater.from(context);
        	icon_widrive = BitmapFactory.decodeResource(context.getResources(), R.drawable.drive) ;
        }
        
        /**
         * Returns max(n, 1) + 1; for example, 3 servers give 4 rows and 0 servers give 2.
         */
        @Override
        public int getCount() 
        {
        	List<ServerItem> list = Setting.sharedInstance().getWidriveServers();

        	int count = list.size();
        	
        	Log.d(TAG,"getCount " + count);
        	
        	if(count == 0)
        		count = 1;//"Search Mobile Lite" Items.
        	
        	count++; //Add SDCard permanent
        	
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder;
            if (convertView == null) 
            {
            	convertView = inflater.inflate(R.layout.list_item_subtitle, null);
                convertView.setMinimumHeight(56);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);

                convertView.setTag(holder);
            } 
            else 
            {
                holder = (ViewHolder) convertView.getTag();
            }
 
            // Recycled views keep text from their previous row, so both texts are cleared before
            // filling.
            holder.subtitle.setText("");
            holder.title.setText("");

            List<ServerItem> list = Setting.sharedInstance().getWidriveServers();

            int widriveCount = list.size();
            Setting setting = null;
        	Log.d(TAG,"Cell WiDrive Count:" + widriveCount + " Position:" + position);

            // With 0 servers, position 0 skips this branch and shows the placeholder. With 3
            // servers, position 3 enters it and matches the SD card row.
            if  (
            	(position >= widriveCount) && 
            	( (widriveCount != 0) || position != 0)
            )
            {
                setting = Setting.sharedInstance();
            
            	if(widriveCount == 0)
            		widriveCount = 1;
                
            	if(position == widriveCount)
            	{
                    holder.title.setText(R.string.sdcard);
                    if(setting.isSDCardMounted())
                    {
                    	long freeSpaceLong;
                    	String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    	// The subtitle shows the free space on external storage, formatted by
                    	// Setting.
                    	freeSpaceLong = setting.getAvailableSpaceOfDisk(sdcardpath);
                        holder.subtitle.setText(setting.getFileSizeText(freeSpaceLong));
                    } 
                    else
                    {
                        holder.subtitle.setText(R.string.unmounted);
					}
                    
                	holder.icon.setImageResource(R.drawable.folder);
            	}
            }
            else if(widriveCount == 0)
            {
                holder.title.setText(R.string.search_mobilelite);
                holder.icon.setImageBitmap(null);
            }
            else
            {
            	ServerItem server = null;
            	
            	List<ServerItem> servers = Setting.sharedInstance().getWidriveServers();
            	// Reads under the list's monitor, so a writer that synchronizes on the same list
            	// cannot change it during the read.
            	synchronized(servers)
            	{
            		server = servers.get(position);
            	}
            	holder.title.setText(server.getTitle());
            	holder.icon.setImageBitmap(icon_widrive);
            	holder.subtitle.setText(server.getIp());
            }
            return convertView;
        }
        /**
         * Caches a row's child views in the row's tag so that findViewById runs only when a view
         * is first inflated.
         */
        static class ViewHolder {
            ImageView icon;
            TextView title;
            TextView subtitle;
        }
    	
    }

	/**
	 * Sets loading before starting the thread, so repeated taps or resumes start at most one
	 * RefreshRunnable while the flag stays true.
	 */
	private void refreshWiDrives()
	{
		if(!loading)
		{
			loading = true;
			Thread t = new Thread(new RefreshRunnable(this));
			t.start();
		}
	}

}
