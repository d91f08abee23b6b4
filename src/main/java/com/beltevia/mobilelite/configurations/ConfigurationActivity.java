/*
 * Shows a three-row settings menu whose rows open the general, connection and access point
 * sub-screens, passing along the url extra from the launching intent. It registers itself in
 * Configuration.cfgActivity so Configuration's static checks can ask whether another app's
 * activity is now on top; onPause finishes the screen when that is so, and onDestroy unregisters
 * it. A sub-screen returning result code 100 closes this screen too.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;

import java.util.List;

public class ConfigurationActivity extends Activity {

	private ListView lstSettings;
	private ConfigurationAdapter adapter;
	private Uri url;
	private boolean inBackground;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with a url entry, since getExtras() returns null
		// when there are none.
		url = (Uri) getIntent().getExtras().get("url");
		// The custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.view_configuration);
		
		lstSettings = (ListView)findViewById(R.id.lstSettings);
		adapter = new ConfigurationAdapter(this);
		lstSettings.setAdapter(adapter);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wt_configuration);
		TextView label_version = (TextView)findViewById(R.id.label_version);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			label_version.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    lstSettings.setOnItemClickListener(itemClickListener);
	    // Registering lets Configuration's static checks reach this screen.
	    Configuration.cfgActivity = this;
	}
	/**
	 * getRunningTasks(1) gives the front task; if its top activity belongs to another package the
	 * flag is set and true returned, otherwise the flag and result are false.
	 */
	public boolean checkAppEnterBackground(){
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
		if (!appTask.isEmpty()) {
            ComponentName componentInfo = appTask.get(0).topActivity;
            if(!componentInfo.getPackageName().equals(this.getPackageName())){
            	inBackground = true;
            	return true;
            }
        }
		inBackground = false;
		return false;
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sub-screen ending with result 100 closes this screen as well, so the close carries
		// down the stack.
		if(resultCode == 100){
			finish();
		}
	}
	public boolean checkAppEnterForeground(){
		return inBackground;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Finishes when another app's activity is now on top.
		if(Configuration.checkAppEnterBackground()){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if a newer screen has not replaced it.
		if (Configuration.cfgActivity == this) Configuration.cfgActivity = null;
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemClicked(position);
        }
    };
    
    /**
     * Positions match the adapter's titles: 0 general, 1 connection settings, 2 network
     * connection.
     */
    protected void onItemClicked(int position){
    	Intent intent = new Intent();
		switch(position){
		case 0:
			intent.setClass(this, SubCFGGeneralActivity.class);
			break;
		case 1:
			intent.setClass(this, SubCFGConnectionActivity.class);
			break;
		case 2:
			intent.setClass(this, SubCFGAccessPointActivity.class);
			break;
		default:
			break;
		}
		intent.putExtra("url", url);
		startActivityForResult(intent, 100);
    }
	
	/**
	 * Fixed three-row list; rows are told apart by position, so getItem and getItemId return
	 * placeholders.
	 */
	public static class ConfigurationAdapter extends BaseAdapter{

		static class CellViewHolder{
			ImageView icon;
			TextView title;
			TextView subtitle;
		}
		private Activity activity;
		private LayoutInflater inflater;
		
		public ConfigurationAdapter(ConfigurationActivity activity){
			this.activity = activity;
			this.inflater = LayoutInflater.from(activity);
		}
		@Override
		public int getCount() {
			return 3;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			CellViewHolder holder = null;
			// New rows keep their views in a holder tag, so recycled rows skip findViewById.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.list_item_normal, null);
				convertView.setMinimumHeight(Setting.getScreenPixel(56));
				
				holder = new CellViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
				holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
				
				convertView.setTag(holder);
			}else{
				holder = (CellViewHolder) convertView.getTag();
			}
			switch(position){
			case 0:
				holder.title.setText(R.string.general);
				break;
			case 1:
				holder.title.setText(R.string.connection_settings);
				break;
			case 2:
				holder.title.setText(R.string.network_connection);
				break;
			default:
				break;
			}
			// Clears any bitmap left from a recycled row.
			holder.icon.setImageBitmap(null);
			return convertView;
		}
		
	}
}
