package com.beltevia.mobilelite.configurations;

/**
 * Static values shared across the setup screens for as long as the process lives.
 */
public final class SetupState {
	
	public static String path;
	
	public static WifiNetwork selectedNetwork;
	
	public static String ssid;
	
	public static boolean skipSecurity;
	
	public static boolean connecting;
	
	public static boolean finished;
	
}
