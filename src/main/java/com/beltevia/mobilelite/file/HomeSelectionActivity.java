package com.beltevia.mobilelite.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;

import java.util.ArrayList;
import java.util.List;

public class HomeSelectionActivity extends Activity{
	private static final String TAG = "HomeSelectionActivity";
	private static int sourceFileType;
	private ListView lstFiles;
	private TextView label_title;
	private Button button_cancel;
	
	private HomeListAdapter adapter;
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();			
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Uri url = null;
			// Positions below the server count are servers, and the next position is the SD card;
			// with two servers, rows 0 and 1 are servers and row 2 is the card.
			if(position < adapter.getItems().size()){
				ServerItem item = adapter.getItems().get(position);
				// The webdav Uri is built from the server's name, not its IP shown in the
				// subtitle.
				url = Uri.parse("webdav://" + item.getName());	
			}
			else{
				// When the card is unmounted, an alert is shown and this screen stays open.
				if(Setting.sharedInstance().isSDCardMounted() == false){
					String strOK = parent.getResources().getString(R.string.dialog_button_ok);
					String strTitle = parent.getResources().getString(R.string.unmounted);
					
					Dialog alertDialog = new AlertDialog.Builder(HomeSelectionActivity.this)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(strTitle)
					.setPositiveButton(strOK, null)
					.create();
					
					alertDialog.show();
					return;
				}
				url = Uri.fromFile(Environment.getExternalStorageDirectory());
			}
			Intent newIntent = new Intent();
			newIntent.setClass(HomeSelectionActivity.this, FileSelectionActivity.class);
			newIntent.putExtra("url", url);
			startActivityForResult(newIntent,0);
		}
		
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_root_select);
        
        Bundle bundle = getIntent().getExtras();
        Uri soureFileUri = (Uri)bundle.get("url");
        if(soureFileUri.getScheme().equalsIgnoreCase("file"))
        	sourceFileType = 0;
        if(soureFileUri.getScheme().equalsIgnoreCase("webdav"))
        	sourceFileType = 1;
                
        lstFiles = (ListView) findViewById(R.id.lstFiles);
        label_title = (TextView) findViewById(R.id.label_title);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(onCancelClickListener);
        adapter = new HomeListAdapter(this);
        lstFiles.setAdapter(adapter);
        lstFiles.setOnItemClickListener(onItemClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Same forwarding rule as in FileSelectionActivity: only RESULT_CANCELED keeps this screen
		// open.
		if(resultCode != RESULT_CANCELED){
			this.setResult(resultCode, data);
			finish();
		}
	}

	private static class HomeListAdapter extends BaseAdapter {

		// To reuse view & save scroll speed
		private LayoutInflater inflater;
		private final Context mContext;
		private List<ServerItem> items;
		private Bitmap icon_widrive;
		
		// Constructor
		public HomeListAdapter(Context context) {
			mContext = context;
			items = new ArrayList<ServerItem>();
			// Click handling uses this copy, taken once at construction. getView reads the same
			// copy.
			items.addAll(Setting.sharedInstance().getWidriveServers());
			inflater = LayoutInflater.from(context); 
			// Decoded once and shared by every server row.
			icon_widrive = BitmapFactory.decodeResource(context.getResources(), R.drawable.drive);
		}


		@Override
		public int getCount() {
			// servers plus the SD card entry
			return items.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every row; the click listener reads getItems directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// For saving temporary view of a list item  
		static class ViewHolder{
			ImageView icon;
			TextView title;
			TextView subtitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if ((convertView == null)) {
				convertView = inflater.inflate( R.layout.list_item_subtitle, null);
				convertView.setMinimumHeight(56);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
				holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.list_item_subtitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows may still hold text from an earlier position, so both fields are
			// cleared first.
			holder.subtitle.setText("");
			holder.title.setText("");

			// set all data
			int widriveCount = items.size();
			Log.d(TAG, "Cell WiDrive Count:"+widriveCount+" Position:"+position);
			Setting setting = Setting.sharedInstance();
			// With no servers, getCount is 1 and row 0 is the SD card, handled here. With n
			// servers, rows 0 to n-1 are servers and row n goes to the else branch as the SD card.
			if( position<widriveCount || (widriveCount == 0 && position ==0) ) {
				if(widriveCount == 0) {	
					// SDCard		
					holder.title.setText(R.string.sdcard);					
					if(setting.isSDCardMounted() == true){
						String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
						// The free space on the card path comes from Setting and is formatted by
						// Setting's size text helper.
						long free = setting.getAvailableSpaceOfDisk(sdcardpath);
						holder.subtitle.setText(setting.getFileSizeText(free));
					} else {
						holder.subtitle.setText(R.string.unmounted);
					}
					holder.icon.setImageResource(R.drawable.folder);							
				} else {
					// WiDrive
					synchronized (Setting.sharedInstance().getWidriveServers()) {
						ServerItem item = items.get(position);
						holder.title.setText(item.getTitle());
						holder.icon.setImageBitmap(icon_widrive);
						holder.subtitle.setText(item.getIp());
					}
				}
			}
			else {
				if(widriveCount == 0) widriveCount = 1;
				if(position==widriveCount) {
					holder.title.setText(R.string.sdcard);					
					if(setting.isSDCardMounted() == true){
						String sdcardpath = Environment.getExternalStorageDirectory().getAbsolutePath();
						long free = setting.getAvailableSpaceOfDisk(sdcardpath);
						holder.subtitle.setText(setting.getFileSizeText(free));
					} else {
						holder.subtitle.setText(R.string.unmounted);
					}
					holder.icon.setImageResource(R.drawable.folder);							
				}				
			}
				
			return convertView;
		}
		
		public List<ServerItem> getItems() {
			return items;
		}
	}

}
