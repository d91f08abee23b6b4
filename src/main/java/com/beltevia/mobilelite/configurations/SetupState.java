package com.beltevia.mobilelite.configurations;

/**
 * Static values shared across the setup screens for as long as the process lives.
 */
public final class SetupState {
	
	public static String password;
	
	public static WifiNetwork selectedNetwork;
	
	public static String ssid;
	
	// true when the password step was skipped
	public static boolean skipSecurity;
	
	// true when the SSID step was skipped
	public static boolean skipSsid;
	
	// true when the network step was skipped
	public static boolean skipNetwork;
	
}
