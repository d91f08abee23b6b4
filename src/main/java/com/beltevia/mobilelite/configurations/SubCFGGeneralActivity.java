/*
 * Shows four general settings from the shared Configuration: router name, battery level, firmware
 * and the app's own version. onStart registers this activity as a RouterInfoLoadedListener, starts
 * loading router info and redraws, and routerInfoLoaded redraws again through
 * notifyDataSetChanged. Only the name row leads anywhere, opening CFGSSIDActivity with request
 * code 100. A child result of 100, or the app going to the background, makes this activity set
 * result 100 and finish.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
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

public class SubCFGGeneralActivity extends Activity implements RouterInfoLoadedListener {

    private ListView lstSettings;
    private DataAdapter adapter = null;
    
    private Uri url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get input intent data
        url = (Uri)getIntent().getExtras().get("url"); 

        // The custom title must be requested before setContentView, because Android rejects it
        // once content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.view_sub_setting_general);

        lstSettings = (ListView)findViewById(R.id.lstSettings);
        adapter = new DataAdapter(this);
        lstSettings.setAdapter(adapter);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wt_configuration);

        // Get app version
        TextView label_version = (TextView) findViewById(R.id.label_version);
		// If the lookup fails, the trace is printed and the label keeps its layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        String version = pInfo.versionName;
            label_version.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		lstSettings.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Intercept home/back button, exit configuration
        if (Configuration.checkAppEnterBackground()) {
            // 100 matches the parent's request code, so the parent finishes too in its
            // onActivityResult.
            setResult(100); // pass result to parent, and terminate self
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is registered before the load is started so that its callback reaches this
        // activity; onStop removes it.
        Configuration.instance().addRouterInfoLoadedListener(this);
        
        Configuration.instance().loadRouterInfo();

        routerInfoLoaded();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Configuration.instance().removeRouterInfoLoadedListener(this);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onItemClicked(position);
        }
    }; 

    /**
     * Taps are ignored while loading. Of the four rows, only position 0 builds an intent, so taps
     * on battery, firmware or version do nothing.
     */
    protected void onItemClicked(int position) {        
    	if (Configuration.instance().isLoading())
    		return;
    	
        Intent intent = null;
    	
    	if (position == 0) {
            intent = new Intent();
            intent.setClass(this, CFGSSIDActivity.class);
    	}

        if (intent != null) {
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Only a child result equal to the request code (100) closes this screen; other results leave
     * it open.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Get result from child view activity, and terminate self
        if (resultCode == requestCode) {
            setResult(resultCode); // pass result to parent
            finish();
        }
    }
    
    /**
     * Redraws all four rows, which read their values from Configuration on each getView.
     */
    @Override
	public void routerInfoLoaded() {
        adapter.notifyDataSetChanged();
    }

    @Override
	public void accessPointInfoLoaded() {
    }

    /**
     * The list has a fixed four rows. getView builds a new view on every call without using
     * convertView, so each row's widgets start from the layout.
     */
    public static class DataAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Activity activity;

        @Override
        public int getCount() {
            // The row order is 0 name, 1 battery, 2 firmware, 3 app version, and onItemClicked
            // relies on position 0 being the name.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public DataAdapter(SubCFGGeneralActivity configurationActivity) {
            activity = configurationActivity;
            inflater = LayoutInflater.from(configurationActivity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Configuration cfg = Configuration.instance();
            if (position == 0) {
	            view = inflater.inflate(R.layout.list_item_setting_normal, null);
	            view.setMinimumHeight(Setting.getScreenPixel(56));
	
	            TextView title = (TextView) view.findViewById(R.id.list_item_title);
	            TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
	            title.setText(R.string.name);
                if (cfg.isLoading()) {
	                subtitle.setText(R.string.loading);
	            }
                else {
	                subtitle.setText(cfg.getRouterInfo().getName());
	            }
            }
            else if (position == 1) {
	            view = inflater.inflate(R.layout.list_item_setting_icon, null);
	            view.setMinimumHeight(Setting.getScreenPixel(56));
	
	            TextView title = (TextView) view.findViewById(R.id.list_item_title);
	            TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
	            ImageView icon = (ImageView) view.findViewById(R.id.list_item_icon);
	            title.setText(R.string.battery);
	            // While loading, the subtitle shows the loading text and the battery icon is
	            // hidden until a value is available.
	            if (cfg.isLoading()) {
	                subtitle.setText(R.string.loading);
	                icon.setVisibility(View.INVISIBLE);
	            }
	            else {
	                subtitle.setText("");
                    icon.setVisibility(View.VISIBLE);
	                // A battery value of 3 shows full, 2 shows half, and every other value, such
	                // as 1 or 0, shows low.
	                int battery = cfg.getRouterInfo().getBattery();
	                if (battery == 3)
		                icon.setImageResource(R.drawable.battery_full);
	                else if (battery == 2)
		                icon.setImageResource(R.drawable.battery_half);
	                else
		                icon.setImageResource(R.drawable.battery_low);
	            }
            }
            else if (position == 2) {
	            view = inflater.inflate(R.layout.list_item_setting_normal, null);
	            view.setMinimumHeight(Setting.getScreenPixel(56));
	
	            TextView title = (TextView) view.findViewById(R.id.list_item_title);
	            TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
	            title.setText(R.string.firmware);
                if (cfg.isLoading()) {
	                subtitle.setText(R.string.loading);
	            }
                else {
	                subtitle.setText(cfg.getRouterInfo().getFirmware());
	            }
            }
            else {
	            // The version row reads the app's package info through the stored activity and
	            // ignores the loading state, since it does not use router data.
	            view = inflater.inflate(R.layout.list_item_setting_normal, null);
	            view.setMinimumHeight(Setting.getScreenPixel(56));
	
	            TextView title = (TextView) view.findViewById(R.id.list_item_title);
	            TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
	            title.setText(R.string.version);
                try {
					PackageInfo manager = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		            subtitle.setText(manager.versionName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
            }

            return view;
        }
    }
}
