/*
 * Callbacks Configuration fires when router details or the access point list finish loading.
 */
package com.beltevia.mobilelite.configurations;

public interface RouterInfoLoadedListener {

	public void routerInfoLoaded();
	public void accessPointInfoLoaded();
}
