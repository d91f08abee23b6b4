/*
 * Turns the owner's scanResults into list rows. The count is read live from that list, which
 * WifiScanTask refills on the UI thread before asking for a refresh. Each row is inflated, or a
 * recycled row is reused, and an ItemViewHolder is kept in the view's tag. The row shows the SSID
 * and marks the network whose BSSID matches connectedBssid. Its icon is chosen from the security
 * type and the signal level.
 */
package com.beltevia.mobilelite.view;

import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

/**
 * The adapter of wifi list
 */
final class WifiListAdapter extends BaseAdapter {

	/** The inflater to inflate the layout */
	LayoutInflater inflater;
	/** The owner */
	final SearchDeviceView owner;
	
	/**
	 * Constructs the instance with the owner
	 * 
	 * @param owner The owner
	 */
	public WifiListAdapter(final SearchDeviceView owner) {
		super();
		
		this.owner = owner;
		inflater = LayoutInflater.from(owner.getContext());
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		return owner.scanResults.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View newView, ViewGroup parent) {
		if (newView == null) {
			// A new row is inflated only when the list has no recycled view to offer.
			newView = inflater.inflate(R.layout.list_item_wifi, null);
		}
		// The 46-unit minimum height is scaled for screen density and set again on every bind.
		newView.setMinimumHeight(StorageManager.scaleForDensity(46));
		
		ItemViewHolder holder = (ItemViewHolder)newView.getTag();
		// Each view gets one holder, so a recycled row skips the first lookups.
		if (holder == null) {
			holder = new ItemViewHolder(this);
			holder.icon = (ImageView)newView.findViewById(R.id.list_item_icon);
			holder.accessory = (ImageView)newView.findViewById(R.id.list_item_accessory);
			holder.title = (TextView)newView.findViewById(R.id.list_item_title);
			newView.setTag(holder);
		}
		
		holder.icon = (ImageView)newView.findViewById(R.id.list_item_icon);
		holder.title = (TextView)newView.findViewById(R.id.list_item_title);
		
		final ScanResult result = owner.scanResults.get(position);
		holder.title.setText(result.SSID);
		
		// Only the row whose BSSID equals connectedBssid shows the accessory. INVISIBLE keeps its
		// space so the row layout does not shift.
		if (TextUtils.equals(owner.connectedBssid, result.BSSID)) {
			holder.accessory.setVisibility(View.VISIBLE);
		} else {
			holder.accessory.setVisibility(View.INVISIBLE);
		}
		
		// Security type 0 uses the plain icons and any other value uses the lock icons. Both
		// branches share the same strict thresholds. For example, -60 dBm fails > -50 but passes >
		// -75, so it gets ic_wifi_3. Exactly -50 also gets ic_wifi_3.
		if (SearchDeviceView.getSecurityType(result) == 0) {
			if (result.level > -50) {
				holder.icon.setImageResource(R.drawable.ic_wifi_4);
			} else if (result.level > -75) {
				holder.icon.setImageResource(R.drawable.ic_wifi_3);
			} else if (result.level > -100) {
				holder.icon.setImageResource(R.drawable.ic_wifi_2);
			} else if (result.level > -125) {
				holder.icon.setImageResource(R.drawable.ic_wifi_1);
			} else {
				// Levels at or below -125 dBm get the empty icon.
				holder.icon.setImageResource(R.drawable.ic_wifi_0);
			}
		} else {
			if (result.level > -50) {
				holder.icon.setImageResource(R.drawable.ic_wifi_4_lock);
			} else if (result.level > -75) {
				holder.icon.setImageResource(R.drawable.ic_wifi_3_lock);
			} else if (result.level > -100) {
				holder.icon.setImageResource(R.drawable.ic_wifi_2_lock);
			} else if (result.level > -125) {
				holder.icon.setImageResource(R.drawable.ic_wifi_1_lock);
			} else {
				holder.icon.setImageResource(R.drawable.ic_wifi_0_lock);
			}
		}
		
		return newView;
	}	
}
