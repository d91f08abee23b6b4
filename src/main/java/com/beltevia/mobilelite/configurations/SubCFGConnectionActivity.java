/*
 * Shows three router connection settings from the shared Configuration: visibility as a checkbox,
 * channel and WPA2 security state. onStart registers this activity as a RouterInfoLoadedListener
 * and starts loading router info, and routerInfoLoaded redraws the rows, which show a loading text
 * while Configuration reports loading. Tapping row 0 flips visibility through SetVisibleTask, with
 * the list disabled until the task ends. Rows 1 and 2 open CFGChannelActivity and
 * CFGSecurityActivity with request code 100. A child result of 100, or the app going to the
 * background, makes this activity set result 100 and finish.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;

public class SubCFGConnectionActivity extends Activity implements RouterInfoLoadedListener {

    private ListView lstSettings;
    private DataAdapter adapter = null;
    
    private Uri url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get input intent data
        url = (Uri)getIntent().getExtras().get("url"); 

        // The custom title must be requested before setContentView, because Android rejects the
        // request once content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.view_sub_setting_connection);

        lstSettings = (ListView)findViewById(R.id.lstSettings);
        adapter = new DataAdapter(this);
        lstSettings.setAdapter(adapter);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wt_configuration);

        // Get app version
        TextView label_version = (TextView) findViewById(R.id.label_version);
		// On lookup failure the trace is printed and the label keeps its layout text.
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
            // 100 matches the parent's request code, so the parent also finishes in its
            // onActivityResult.
            setResult(100); // pass result to parent, and terminate self
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is registered before the load starts so that its callback reaches this
        // activity; onStop unregisters it.
        Configuration.instance().addRouterInfoLoadedListener(this);
        
        Configuration.instance().loadRouterInfo();

        // Called directly so the rows are redrawn at once from the current loading state.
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
     * Taps are ignored while loading. Positions match DataAdapter: 0 is visibility, 1 is channel
     * and 2 is security.
     */
    protected void onItemClicked(int position) {        
    	if (Configuration.instance().isLoading())
    		return;
    	
    	if (position == 0) {
    		// The list stays disabled until SetVisibleTask's onPostExecute re-enables it, which
    		// keeps further taps from starting another toggle before the first one ends.
    		lstSettings.setEnabled(false);
            new SetVisibleTask().execute();
    	}
    	else {
            Intent intent = null;
	    	
	    	if (position == 1) {
	            intent = new Intent();
	            intent.setClass(this, CFGChannelActivity.class);
	    	}
	    	if (position == 2) {
	            intent = new Intent();
	            intent.setClass(this, CFGSecurityActivity.class);
	    	}
	        if (intent != null) {
	            startActivityForResult(intent, 100);
	        }
    	}
    }

    /**
     * Only a result equal to the request code (100) closes this screen, and a plain back press
     * from the child leaves it open.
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
     * Called from onStart, after SetVisibleTask and through the listener; it redraws all three
     * rows from Configuration.
     */
    @Override
	public void routerInfoLoaded() {
        adapter.notifyDataSetChanged();
    }

    @Override
	public void accessPointInfoLoaded() {
    }

    /**
     * The list always has three rows. getView inflates a fresh view on every call and ignores
     * convertView, so no recycled state has to be reset.
     */
    public static class DataAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Activity activity;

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

        public DataAdapter(SubCFGConnectionActivity configurationActivity) {
            activity = configurationActivity;
            inflater = LayoutInflater.from(configurationActivity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Configuration cfg = Configuration.instance();
            if (position == 0) {
	            view = inflater.inflate(R.layout.list_item_setting_checkbox, null);
	            view.setMinimumHeight(Setting.getScreenPixel(56));
	
	            TextView title = (TextView) view.findViewById(R.id.list_item_title);
	            TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
	            CheckBox checkbox = (CheckBox) view.findViewById(R.id.list_item_checkbox);
                // The checkbox must not take focus or clicks, otherwise it would consume the tap
                // and the ListView item click for row 0 would not fire; the row click drives the
                // toggle instead.
                checkbox.setFocusable(false);
                checkbox.setFocusableInTouchMode(false);
                checkbox.setClickable(false);
	            title.setText(R.string.visible);
	            // The checkbox is hidden while loading and shown with the loaded visibility
	            // afterwards.
	            if (cfg.isLoading()) {
	                subtitle.setText(R.string.loading);
	                checkbox.setVisibility(View.INVISIBLE);
	            }
	            else {
	                subtitle.setText("");
                    checkbox.setVisibility(View.VISIBLE);
	                checkbox.setChecked(cfg.getRouterInfo().isVisible());
	            }
            }
            else if (position == 1) {
	            view = inflater.inflate(R.layout.list_item_setting_normal, null);
	            view.setMinimumHeight(Setting.getScreenPixel(56));
	
	            TextView title = (TextView) view.findViewById(R.id.list_item_title);
	            TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
	            title.setText(R.string.channel);
                if (cfg.isLoading()) {
	                subtitle.setText(R.string.loading);
	            }
                else {
	                // The channel becomes text by string concatenation; for example, 6 becomes
	                // "6".
	                subtitle.setText(cfg.getRouterInfo().getChannel() + "");
	            }
            }
            else {
	            view = inflater.inflate(R.layout.list_item_setting_normal, null);
	            view.setMinimumHeight(Setting.getScreenPixel(56));
	
	            TextView title = (TextView) view.findViewById(R.id.list_item_title);
	            TextView subtitle = (TextView) view.findViewById(R.id.list_item_subtitle);
	            title.setText(R.string.wpa2_security);
                if (cfg.isLoading()) {
	                subtitle.setText(R.string.loading);
	            }
	            else if (Utils.stringIsEmpty(cfg.getRouterInfo().getPassword())) {
	                subtitle.setText(R.string.none);
	            }
	            else {
	                subtitle.setText(R.string.secured);
	            }
            }

            return view;
        }
    }

	/**
	 * Flips visibility off the UI thread by writing the inverse of the current value.
	 * onPostExecute then re-enables the list, reloads router info, redraws and shows the reconnect
	 * message.
	 */
	private class SetVisibleTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Configuration cfg = Configuration.instance();
	        // The value read here is the last loaded one, so a visible router is set to false and
	        // a hidden one to true.
	        cfg.setVisible(!cfg.getRouterInfo().isVisible());	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Configuration cfg = Configuration.instance();
			lstSettings.setEnabled(true);
			
			cfg.loadRouterInfo();
			
			routerInfoLoaded();
			
			Setting.showReconnectMessage(SubCFGConnectionActivity.this, null);
		}
		
	}
    
}
