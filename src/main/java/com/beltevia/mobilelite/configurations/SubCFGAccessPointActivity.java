/*
 * Shows the access points held by the shared Configuration as a list whose last row is a
 * manual-add entry, and lets the user pick one. onStart registers this activity as a
 * RouterInfoLoadedListener and starts loading access points, accessPointInfoLoaded refreshes the
 * list, and onStop unregisters it. Tapping an open network sets it in the background through
 * SetAccessPointTask. Tapping a secured network or the manual row opens CFGJoinNetworkActivity
 * with request code 100. A child result of 100, or the app going to the background, makes this
 * activity set result 100 and finish.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;

import java.util.List;

public class SubCFGAccessPointActivity extends Activity implements RouterInfoLoadedListener {

    private ListView lstSettings;
    private DataAdapter adapter = null;
    
    private Uri url;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get input intent data
        url = (Uri)getIntent().getExtras().get("url"); 

        // The custom title must be requested before setContentView adds content, because Android
        // throws if the feature is requested afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.view_sub_setting_ap);

        lstSettings = (ListView)findViewById(R.id.lstAPs);
        adapter = new DataAdapter(this);
        lstSettings.setAdapter(adapter);

        // The title layout is applied after the content view is set, to fill the feature requested
        // above.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.wt_configuration);

        // Get app version
        TextView label_version = (TextView) findViewById(R.id.label_version);
		// If the package lookup fails, the stack trace is printed and the label keeps the text
		// from its layout.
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
            // 100 equals the request code the parent used, so the parent's onActivityResult sees
            // resultCode == requestCode and finishes as well.
            setResult(100); // pass result to parent, and terminate self
            finish();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // The listener is registered before the load is started so that its completion callback
        // reaches this activity; onStop removes it again.
        Configuration.instance().addRouterInfoLoadedListener(this);
        
        Configuration.instance().loadAccessPointsInfo();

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
     * Row positions follow DataAdapter: with 3 access points, rows 0 to 2 are networks and row 3
     * is the manual-add row, which opens the join screen with an empty ssid. Taps are ignored
     * while loading, when the only row shown is the manual-add row.
     */
    protected void onItemClicked(int position) {        
        Configuration cfg = Configuration.instance();
    	if (cfg.isLoading())
    		return;
    	
    	List<WifiNetwork> aps = cfg.getRouterInfo().getAccessPoints();
    	if (position < aps.size()) {
    		WifiNetwork ap = aps.get(position);
    		
    		Intent intent = null;
    		// Open networks are set directly in the background. Only secured ones go to the join
    		// screen, which receives the ssid of the tapped row.
    		if (!ap.isSecured()) {
    			new SetAccessPointTask().execute(ap);
    			return;
    		}
    		else {
	            intent = new Intent();
                intent.setClass(this, CFGJoinNetworkActivity.class);
                intent.putExtra("ssid", ap.getSsid());
    		}
            if (intent != null) {
                // Request code 100 is the value onActivityResult compares the child's result with.
                startActivityForResult(intent, 100);
            }
    	}
    	else {
            Intent intent = new Intent();
            intent.setClass(this, CFGJoinNetworkActivity.class);
            intent.putExtra("ssid", "");
            if (intent != null) {
                startActivityForResult(intent, 100);
            }
    	}
    }

    /**
     * Only a result equal to the request code (100) closes this screen. Other results, such as the
     * canceled result from a plain back press, leave it open.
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
    
    @Override
	public void routerInfoLoaded() {
    }

    /**
     * This is called through the listener registered in onStart. It redraws the rows, which read
     * the access points straight from Configuration.
     */
    @Override
	public void accessPointInfoLoaded() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter reads Configuration on every call and keeps no copy of the data, so
     * notifyDataSetChanged is enough to show newly loaded data.
     */
    public static class DataAdapter extends BaseAdapter {

        static class CellViewHolder {
            TextView  title;
			ImageView icon1;    			
			ImageView icon2;
			ImageView icon3;
        }

        private LayoutInflater inflater;
        private Activity activity;

        @Override
        public int getCount() {
        	Configuration cfg = Configuration.instance();
        	// There is one extra row for manual add. While loading, only that row is shown; 3
        	// loaded access points give 4 rows.
        	return cfg.isLoading() ? 1 : cfg.getRouterInfo().getAccessPoints().size() + 1;
        }

        /**
         * Items and ids are not used; clicks are resolved by position alone.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public DataAdapter(SubCFGAccessPointActivity configurationActivity) {
            activity = configurationActivity;
            inflater = LayoutInflater.from(configurationActivity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellViewHolder holder;
            // A new row is inflated once and its child views are cached in a CellViewHolder tag,
            // and recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_setting_ap, null);
                convertView.setMinimumHeight(Setting.getScreenPixel(56));
                holder = new CellViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.icon1 = (ImageView) convertView.findViewById(R.id.list_item_icon1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.list_item_icon2);
				holder.icon3 = (ImageView) convertView.findViewById(R.id.list_item_icon3);
                convertView.setTag(holder);
            } else {
                holder = (CellViewHolder) convertView.getTag();
            }

            Configuration cfg = Configuration.instance();
            // Because rows are recycled, every branch sets the visibility of all three icons so no
            // state is left over from a previous row.
            if (cfg.isLoading()) {
                holder.title.setText(R.string.manually_add);
                holder.icon1.setVisibility(View.INVISIBLE);
				holder.icon2.setVisibility(View.INVISIBLE);
				holder.icon3.setVisibility(View.INVISIBLE);
            }
            else {
            	List<WifiNetwork> aps = cfg.getRouterInfo().getAccessPoints();
            	if (position < aps.size()) {
            		WifiNetwork ap = aps.get(position);
	                holder.title.setText(ap.getSsid());
					holder.icon1.setVisibility(View.VISIBLE);
					holder.icon2.setVisibility(View.VISIBLE);
					holder.icon3.setVisibility(View.VISIBLE);
	        		if (ap.isSecured())
	        			holder.icon1.setImageResource(R.drawable.wireless_secure);
	        		else
	        			holder.icon1.setImageBitmap(null);
	        		
	        		WifiNetwork usedAP = cfg.getRouterInfo().getUsedAccessPoint();
	        		// The connected icons are used only when this row's ssid matches the used
	        		// access point and that access point reports connected. icon3 stays visible
	        		// only in that case, and its image is not set here.
	        		if (usedAP != null && ap.getSsid().equals(usedAP.getSsid()) && usedAP.isConnected()) {
	        			// A signal over 75 shows full, over 25 shows half, and anything else shows
	        			// low; for example, 50 gives half.
	        			if (ap.getSignal() > 75) {
	        				holder.icon2.setImageResource(R.drawable.wireless_connected_full);
	        			}
	        			else if (ap.getSignal() > 25) {
	        				holder.icon2.setImageResource(R.drawable.wireless_connected_half);
	        			}
	        			else {
	        				holder.icon2.setImageResource(R.drawable.wireless_connected_low);
	        			}
	        		}
	        		else {
		        		// When not connected, icon3 is hidden and a fourth level is added: above 5
		        		// up to 25 shows low, and 5 or below shows no signal.
		        		holder.icon3.setVisibility(View.INVISIBLE);
	        			if (ap.getSignal() > 75) {
	        				holder.icon2.setImageResource(R.drawable.wireless_full);
	        			}
	        			else if (ap.getSignal() > 25) {
	        				holder.icon2.setImageResource(R.drawable.wireless_half);
	        			}
	        			else if (ap.getSignal() > 5) {
	        				holder.icon2.setImageResource(R.drawable.wireless_low);
	        			}
	        			else {
	        				holder.icon2.setImageResource(R.drawable.wireless_none);
	        			}
	        		}
	        	}
	        	else {
	                // A position equal to the list size is the manual-add row that getCount
	                // appends.
	                holder.title.setText(R.string.manually_add);
					holder.icon1.setVisibility(View.INVISIBLE);
					holder.icon2.setVisibility(View.INVISIBLE);
					holder.icon3.setVisibility(View.INVISIBLE);
	        	}
            }

            return convertView;
        }
    }

	/**
	 * Sets the chosen open access point off the UI thread. Then, back on the UI thread, it reloads
	 * router info, redraws and shows the reconnect message.
	 */
	private class SetAccessPointTask extends AsyncTask<WifiNetwork, Void, Void> {

		@Override
		protected Void doInBackground(WifiNetwork... params) {
			// Only the first argument is used; onItemClicked passes exactly one network.
			WifiNetwork ap = params[0];
			Configuration cfg = Configuration.instance();
	        cfg.setAccessPoint(ap);	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			Configuration cfg = Configuration.instance();
			cfg.loadRouterInfo();
			
			routerInfoLoaded();
			
			Setting.showReconnectMessage(SubCFGAccessPointActivity.this, null);
		}
		
	}
    
}
