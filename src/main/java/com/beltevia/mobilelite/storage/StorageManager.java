/*
 * Holds the app-wide storage state in a single instance made by getInstance, alongside static
 * helpers for URIs, file names, file types, caches and wake locks. setApp must run first, because
 * the field initialisers and the constructor read the static app. The constructor builds the USB,
 * SD card and offline locations and loads the "settings" preferences. It then empties the download
 * cache, may clear all caches, and writes the settings back. Several static helpers read the
 * instance, so getInstance must already have run when they are called.
 */
package com.beltevia.mobilelite.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.WiApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StorageManager
{
	/**
	 * Source of the server URL used by resolveWebdavUri; it stays null until setCallback is
	 * called.
	 */
	private WebDavAccount callback;
	/**
	 * Version stored at the last start; it is compared with the installed version to decide on a
	 * cache clean.
	 */
	private String appVersion="1.0.0.0";
	static WiApplication app;
	static StorageManager instance;
	static Object lock = new Object();
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Number of outstanding keep-awake requests; the wake lock is held while this is above zero.
	 */
	private static int wakeCount = 0;
	
	/**
	 * Time in milliseconds of the last full cache clean, loaded from settings.
	 */
	private long lastCleaningTime=0;
	
	/**
	 * Read when the instance is built, so app must already be set.
	 */
	public float density = app.getResources().getDisplayMetrics().scaledDensity;
    public final List<StorageLocation> locations = new ArrayList<StorageLocation>();
    public int sortOrder = SortOrder.NAME;
    public boolean firstUse = true;
    public boolean showHiddenFiles;
    public String bssid;
    public String password;
    /**
     * Built with the default Handler constructor, so it posts to the Looper of the thread that
     * first calls getInstance.
     */
    private Handler handler=new PrivilegeAlertHandler(this);
    
    /**
     * Multiplies by the scaled density and truncates: 7 at density 1.5 gives 10. Before the
     * instance exists, the value is returned unscaled.
     */
    public static int scaleForDensity(int i) {
        if (instance!=null) {
        	return (int)(i * instance.density);
        }
    	
        return i;
    }
    
    public static Uri getParentUri(Uri uri)
    {
    	String scheme = uri.getScheme();
    	String authority = uri.getHost();
    	String path = uri.getPath();    	
    	if (authority == null)
    	{
    		authority = "";
    	}
    	if (uri.getPort() > 0)
    	{
    		authority += ":" + uri.getPort();
    	}
    	
    	Uri parentUri;
    	
	    String fileName = getFileName(path);
	    if (TextUtils.isEmpty(fileName))
	    {
	        parentUri = Uri.parse(String.format("%s://%s/", scheme, authority));
	    }
	    else
	    {
	    	// Cuts off the name, plus the trailing slash if there is one. For "/a/b/" (length 5)
	    	// and the name "b", the first 3 characters are kept, giving "/a/".
	    	path = path.endsWith("/") ? path.substring(0, path.length() - fileName.length() - 1) : path.substring(0, path.length() - fileName.length());
	    	
	    	// The path is decoded, so it is encoded again; a "#" or "?" in a folder name stays in the path.
	    	parentUri = Uri.parse(String.format("%s://%s/%s", scheme, authority, Uri.encode(path.startsWith("/") ? path.substring(1) : path, "/")));	    	
	    }
	    return parentUri;
    }
    
    public static Uri appendEntry(Uri uri, FileEntry entry)
    {
    	return buildUri(uri, entry.name, entry.isDirectory);
    }
    
    public static Uri appendPath(Uri uri, String path)
    {
    	// A trailing slash in path marks the result as a directory.
    	return buildUri(uri, path, path.endsWith("/"));
    }
    
    /**
     * Appends path to uri and rebuilds the URI from its decoded segments, each one encoded again.
     * A trailing slash is added for directories and for an empty path. A null uri gives the
     * loopback root.
     */
    public static Uri buildUri(Uri uri, String path, boolean isDirectory)
    {
    	Uri outputUri;
    	
    	if (uri == null)
    	{
        	outputUri = Uri.parse("http://127.0.0.1/");
    	}
    	else
    	{
	    	String scheme = uri.getScheme();
	    	String authority = uri.getHost();	    	
	    	int port = uri.getPort();
	    	
	    	// Callers pass plain names, so a "%" in a name is encoded before it is appended.
	    	uri = Uri.withAppendedPath(uri, Uri.encode(path, "/"));
	    	
	    	List<String> paths = uri.getPathSegments();
	    	String pathSegments = "";
	
	    	for (String part : paths)
	    	{
	    		pathSegments += "/";
	    		pathSegments += Uri.encode(part);
	    	}
	    	
	    	// No segments means the root, which is always written as "/".
	    	if (pathSegments.length() == 0)
	    	{
	    		isDirectory = true;
	    	}
	    	
	    	if (isDirectory && !pathSegments.endsWith("/"))
	    	{
	    		pathSegments += "/";
	    	}
	    	
	    	if (port > 0)
	    	{
	    		outputUri = Uri.parse(scheme + "://" + authority + ":" + port + pathSegments);
	    	}
	    	else
	    	{
	    		outputUri = Uri.parse(scheme + "://" + authority + pathSegments);
	    	}
    	}
    	
    	return outputUri;
    }
    
    public static String getExternalRoot()
    {
    	File rootFile = Environment.getExternalStorageDirectory();
    	// Falls back to "/" when the platform reports no external storage directory.
    	String rootPath = rootFile == null ? "/" : rootFile.getPath();
    	return rootPath;
    }
    
    /**
     * Returns the text after the last dot in lower case: "Photo.JPG" gives "jpg", ".bashrc" gives
     * "bashrc", and a name without a dot gives "".
     */
    public static String getExtension(String fileName)
    {
        int extIndex = fileName.lastIndexOf('.');
        String ext;
        if (extIndex < 0)
        {
            ext = "";
        }
        else
        {
            ext = fileName.substring(extIndex + 1).toLowerCase();
        }
        
        return ext;
    }
    
    public static void setApp(WiApplication c) {
        if( app == null )
            app = c;
    }
    
    /**
     * Replaces dst with a copy of src, creating any missing parent folders first; IO errors are
     * thrown to the caller.
     */
    public static void copyFile( String src, String dst ) throws IOException {
    	File fSrc = new File( src );
    	File fDst = new File( dst );
    	if (fDst.exists() ) {
    		fDst.delete();
    	}
    	createDirectories(fDst.getParent());
    	FileInputStream is = new FileInputStream( fSrc );
    	FileOutputStream os;
    	try {
    		// If dst cannot be opened, the source stream that is already open is closed before the
    		// error is rethrown.
    		os = new FileOutputStream( fDst );
    	} catch (IOException e) {
    		is.close();
    		throw e;
    	}
    	try {
	    	byte[] buffer = new byte[1024];
	    	// Copies 1 KB at a time until read returns -1 or 0.
	    	do {
	    		int readBytes = is.read(buffer);
	    		if (readBytes > 0) {
	    			os.write(buffer, 0, readBytes);
	    		}
	    		
	    		if (readBytes <= 0) break;
	    	} while (true);
    	} finally {
    		// The nested finally closes the output even if closing the input throws.
    		try {
    			is.close();
    		} finally {
    			os.close();
    		}
    	}
    }
    

    
    /**
     * Unless hidden files are shown, removes entries whose last name segment starts with "." and
     * needs getInstance to have run. Names go through getFileName because detailed listings hold
     * full paths.
     */
    public static void removeHiddenEntries(List<FileEntry> entries) {
        if (!instance.showHiddenFiles)
        {
            // Entries are collected first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<FileEntry> hidden = new ArrayList<FileEntry>();
            for (FileEntry entry : entries)
            {
                String name = getFileName(entry.name);
                if (name.startsWith("."))
                {
                    hidden.add(entry);
                }
            }
            
            if (hidden.size() > 0)
            {
                entries.removeAll(hidden);
            }
        }    
    }
    
    /**
     * Counts keep-awake requests. When the count goes above zero, a partial wake lock is acquired;
     * when the count returns to zero, the lock is released.
     */
    public static void setKeepAwake(boolean keepAwake) {
        if (keepAwake) {
            wakeCount++;
        }
        else {
            wakeCount--;
        }
        // Extra releases are clamped, so the count never goes below zero and a later request still
        // acquires the lock.
        if (wakeCount < 0) wakeCount = 0;
        Log.d("Setting", "Wake Counter:" + wakeCount);
        if (wakeCount>0) {
            // With no app set, the lock is not taken; a later call made while the count is
            // positive will take it.
            if (wakeLock==null && app!=null) {
                PowerManager pm = (PowerManager)app.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "Setting");
                wakeLock.acquire();
                Log.d("Setting", "Wake");
            }
        }
        else {
            if (wakeLock!=null) {
                wakeLock.release();
                wakeLock = null;
                Log.d("Setting", "Sleep");
            }
        }
    }
    
    /**
     * file URIs map to the filesystem root; other schemes keep their scheme, host and port, with
     * the path "/".
     */
    public static Uri getRootUri(Uri uri)
    {
    	String scheme = uri.getScheme();
    	
    	if (TextUtils.equals("file", scheme))
    	{
    		return Uri.fromFile(new File("/"));
    	}
    	else
    	{
    		return Uri.parse(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "") + "/");
    	}
    }
    
    /**
     * Returns the first location of the given type in list order, or null; needs getInstance to
     * have run.
     */
    public static StorageLocation findLocationByType(int type) {
        for (StorageLocation l: instance.locations) {
            if (l.type == type) {
                return l;
            }
        }
        return null;
    }
    
    private StorageManager() {
    	// Locations are added in the order USB, SD card, offline.
    	StorageLocation location = new StorageLocation();
    	location.label = getResourceString(R.string.usb_drive);
    	location.type = StorageType.USB;
    	locations.add(location);

    	location = new StorageLocation();
    	location.label = getResourceString(R.string.sd_card);
    	location.type = StorageType.SD_CARD;
    	locations.add(location);

    	location = new StorageLocation();
    	location.label = getResourceString(R.string.offline);
    	location.type = StorageType.OFFLINE;
    	locations.add(location);
    	
    	// A failure while reading preferences leaves the field defaults in place. lastCleaningTime
    	// defaults to now, so a first start does not trigger the 30-day clean.
    	try {
    		SharedPreferences settings = app.getSharedPreferences("settings", 0);    		    		
    		firstUse = settings.getBoolean("firstUse", true);
    		showHiddenFiles = settings.getBoolean("showHiddenFiles", true);
    		bssid = settings.getString("mlw_bssid", "");
    		password = settings.getString("mlw_password", "");
    		lastCleaningTime = settings.getLong("lastCleaningTime", System.currentTimeMillis());
    		appVersion = settings.getString("appVersion", "1.0.0.0");
    	} catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	
    	//Clean download cache when application start up
		String cacheDir=getAppCacheDir();
		FileUtils.deleteRecursively(cacheDir);
		File newFile=new File(cacheDir);
		newFile.mkdirs();
		
	    String strCurrentVersion=getAppVersion();
	    // A first use, or a stored version that differs from the installed one, clears both
	    // caches.
	    if(firstUse||!TextUtils.equals(appVersion, strCurrentVersion))
	    {
	    	//Version updated. Clean the cache!
	    	cleanCache();
	    }
	    // Counts whole 30-day periods since the last clean, in milliseconds: 31 days gives 1 and
	    // triggers a clean, while 29 days gives 0.
	    if((System.currentTimeMillis()-lastCleaningTime)/(1000L*60l*60l*24l*30l)>=1)
	    {
	    	//Clear cache every 30 days.
	    	cleanCache();
	    }
	    
	    // Stores the current version, so the next start sees no version change.
	    saveSettings();
    }

	/**
	 * split drops trailing empty strings, so "/a/b/" gives "b"; "/" splits to nothing and gives
	 * "".
	 */
	public static String getFileName(String path)
    {
        String[] segments = path.split("/");
        return segments.length == 0 ? "" : segments[segments.length - 1];
    }	
    
    public static FileType getFileTypeFromUri(Uri uri)
    {
    	return getFileType(uri.getLastPathSegment());
    }

    /**
     * Maps a lower-cased extension to a FileType; anything unmatched stays Unknown. The two if
     * chains cover disjoint sets of extensions, so at most one of them sets a value.
     */
    public static FileType getFileType(String fileName)
    {
        final String ext = StorageManager.getExtension(fileName);
        FileType fileType = FileType.Unknown;
         
        if ("bmp".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext) ||
        		"png".equalsIgnoreCase(ext) || "tif".equalsIgnoreCase(ext) || "tiff".equalsIgnoreCase(ext) ||
        		"gif".equalsIgnoreCase(ext))
        {
            fileType = FileType.Picture;
        }
        else if ("webp".equalsIgnoreCase(ext))
        {
            fileType = FileType.Picture_Ex;
        }
        else if ("mov".equalsIgnoreCase(ext) || "3gp".equalsIgnoreCase(ext) || "mp4".equalsIgnoreCase(ext) ||
                "webm".equalsIgnoreCase(ext) || "avi".equalsIgnoreCase(ext) || "mjpeg".equalsIgnoreCase(ext) ||
                "mpg".equalsIgnoreCase(ext) || "m4v".equalsIgnoreCase(ext) || "mpeg".equalsIgnoreCase(ext) ||
                "mkv".equalsIgnoreCase(ext) || "rm".equalsIgnoreCase(ext) || "rmvb".equalsIgnoreCase(ext) ||
                "vob".equalsIgnoreCase(ext) || "wmv".equalsIgnoreCase(ext) || "divx".equalsIgnoreCase(ext) ||
                "xvid".equalsIgnoreCase(ext) || "swf".equalsIgnoreCase(ext) || "asf".equalsIgnoreCase(ext) ||
                "flv".equalsIgnoreCase(ext))
        {
            fileType = FileType.Video;
        }
        else if ("apk".equalsIgnoreCase(ext))
        {
        	fileType = FileType.Apk;
        }        
        else if ("mp3".equalsIgnoreCase(ext) || "aac".equalsIgnoreCase(ext) || "m4a".equalsIgnoreCase(ext) ||
                "flac".equalsIgnoreCase(ext) || "mid".equalsIgnoreCase(ext) || "ogg".equalsIgnoreCase(ext) ||
                "wav".equalsIgnoreCase(ext))
        {
            fileType = FileType.Audio;
        }
        else if ("wma".equalsIgnoreCase(ext) || "aiff".equalsIgnoreCase(ext) ||
                "m4p".equalsIgnoreCase(ext))
        {
            fileType = FileType.Audio_Ex;
        }
        if ("txt".equalsIgnoreCase(ext))
        {
            fileType = FileType.Text;
        }
        else if ("pdf".equalsIgnoreCase(ext))
        {
            fileType = FileType.PDF;
        }        
        else if ("htm".equalsIgnoreCase(ext) || "html".equalsIgnoreCase(ext) || "xml".equalsIgnoreCase(ext) ||
                "shtml".equalsIgnoreCase(ext) || "xsl".equalsIgnoreCase(ext))
        {
            fileType = FileType.Html;
        }
        else if ("doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext))
        {
            fileType = FileType.Word;
        } 
        else if ("xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext))
        {
            fileType = FileType.Excel;
        }
        else if ("ppt".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext))
        {
        	fileType = FileType.PowerPoint;
        }
        else if ("key".equalsIgnoreCase(ext))
        {
        	fileType = FileType.Keynotes;
        }
        else if ("page".equalsIgnoreCase(ext))
        {
        	fileType = FileType.Pages;
        }
        else if ("number".equalsIgnoreCase(ext))
        {
        	fileType = FileType.Numbers;
        }
        else if ("zip".equalsIgnoreCase(ext) || "rar".equalsIgnoreCase(ext) || "7z".equalsIgnoreCase(ext) ||
        		"gz".equalsIgnoreCase(ext) || "gzip".equalsIgnoreCase(ext))
        {
        	fileType = FileType.Zip;
        }
        else if ("srt".equalsIgnoreCase(ext) || "ssa".equalsIgnoreCase(ext) || "ass".equalsIgnoreCase(ext))
        	fileType=FileType.Subtitle;
        return fileType;
    }
	
    public static String getResourceString(int resourceId)
    {
    	return app.getResources().getString(resourceId);
    }
    
    /**
     * Does nothing until the instance exists.
     */
    public static void refreshLocations() {
    	// force the settings to be resaved.
    	if (instance != null)
    		instance.saveSettings();
    }

    /**
     * Returns the first location, in list order, whose root's string form is a prefix of uri's
     * string form. Locations without a root never match, and neither does a null uri.
     */
    public static StorageLocation findLocationForUri(Uri uri)
    {
        for (StorageLocation location : instance.locations)
        {
            if (uri != null && location.root != null)
            {
                if (uri.toString().startsWith(location.root.toString()))
                {
                    return location;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Returns "" if the Wi-Fi service call throws.
     */
    public static String getWifiBssid() {
        String bssid = "";
        try {
            WifiManager wifiMan = (WifiManager)app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if ( wifiInfo != null ) bssid = wifiInfo.getBSSID();
        }
        catch(Exception e) {
        }
        return bssid;
    }
    
    public static String getResourceStringById(int sid) {
        return app.getResources().getString(sid);
    }
    
    /**
     * Returns the parent folder with a trailing slash: "/a/b/" gives "/a/", "/a" gives "/", and a
     * path without any slash gives "/".
     */
    public static String getParentPath(String ap) {
        int loc = ap.lastIndexOf("/");
        if (ap.endsWith("/")) loc = ap.lastIndexOf("/", ap.length()-2);
        String pp ="/";
        if (loc<0)
        {
            pp = "/";
        }
        else
        {
            pp = ap.substring(0, loc);
            if (pp.length()==0) pp = "/";
            if( !pp.endsWith("/")) pp += "/";
        }
        return pp;
    }
    
    /**
     * Computes free bytes from the int-based StatFs calls; returns 0 if the path cannot be read.
     */
    public static long getAvailableBytes(String path) {
        long bytes = 0;
        try {
            StatFs fs = new StatFs(path);
            fs.restat(path);
            long nBlocks = fs.getAvailableBlocks();
            long blockSize = fs.getBlockSize();
            bytes = nBlocks * blockSize;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
    
    

    /**
     * Creates the single instance on first call; setApp must have run before this.
     */
    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    public static String getCachePath(Uri diskUri) {
    	String localPath=null;
    	if(diskUri.getScheme().equalsIgnoreCase("webdav"))
    	{
    		localPath = getStorageRoot() + "/ImageCaches/" + diskUri.getHost() + diskUri.getPath();
    	}
    	else if(diskUri.getScheme().equalsIgnoreCase("file"))
    	{
    		localPath= getStorageRoot() + "/ImageCaches/" + ".localhost" + diskUri.getPath();
    	}
    	return localPath;
    }

    /**
     * Collects missing folders from path up to the first existing ancestor, then creates them from
     * the top down. For example, with only /a present, /a/b/c makes b and then c.
     */
    private static void createDirectories(String path) {
    	File file = new File(path);
    	List<File> dirsToCreate = new ArrayList<File>();
    	while(!file.exists()) {
    		dirsToCreate.add(file);
    		file = file.getParentFile();
    	}
    	for(int i=dirsToCreate. size()-1;i>=0;i--) {
    		dirsToCreate.get(i).mkdir();
    	}
    }
    
    public static String getAppCacheDir()
    {
    	return getStorageRoot()+"/AppCache/";
    }

    /** Where a download of the box's file is kept: under its host and path, so files of the same name keep apart. */
    public static String getAppCachePath(Uri diskUri)
    {
    	return getAppCacheDir() + diskUri.getHost() + diskUri.getPath();
    }
    
    /**
     * The thumbnail sits beside the cached file with a "thumbnail_" prefix, for example
     * root/ImageCaches/host/dir/thumbnail_a.jpg.
     */
    public static String getThumbnailPath(Uri diskUri)
    {
    	String cachePath=getCachePath(diskUri);
    	File f=new File(cachePath);
    	String targetDir=f.getParent();
    	if(targetDir.endsWith("/"))
    		return targetDir+"thumbnail_"+diskUri.getLastPathSegment();
    	else
    		return targetDir+"/thumbnail_"+diskUri.getLastPathSegment();
    }
    
    /**
     * Uses a .MobileLite folder on mounted external storage and creates it if missing; otherwise
     * uses the app's private files folder.
     */
    public static String getStorageRoot() {
        File external = Environment.getExternalStorageDirectory();
        String root;
        String state = Environment.getExternalStorageState();
        if( Environment.MEDIA_MOUNTED.equals(state) && external.exists() ) {
            root = external.getPath()+"/.MobileLite";
            File droot = new File(root);
            if( !droot.exists() ) {
                droot.mkdir();
            }
        }
        else {
        	File dir= app.getFilesDir();
            root = dir.getPath();
        }
        return root;
    }

    public static  WiApplication getApp()
    {
    	return app;
    }
    
    /**
     * Writes the settings fields and the installed version; cleanCache saves lastCleaningTime
     * separately. Errors are printed and then ignored.
     */
    private void saveSettings()
    {
    	try
    	{
	    	String strVersion=getAppVersion();
    		SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		editor.putBoolean("firstUse", firstUse);
    		editor.putBoolean("showHiddenFiles", showHiddenFiles);
    		editor.putString("mlw_bssid", bssid);
    		editor.putString("mlw_password", password);
    		editor.putString("appVersion", strVersion);
    		editor.commit();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Falls back to "1.0.0" if the package cannot be found.
     */
    private static String getAppVersion()
    {
    	String strVersion="1.0.0";
    	try
    	{
    		PackageManager pm=app.getPackageManager();
    		PackageInfo pi=pm.getPackageInfo(app.getPackageName(),0);
    		strVersion=pi.versionName;
    		
    	}
    	catch(PackageManager.NameNotFoundException ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return strVersion;
    }
    public final void setCallback(WebDavAccount callback)
    {
    	this.callback=callback;
    }
    
    public final WebDavAccount getCallback()
    {
    	return callback;
    }
    
    public final Uri resolveWebdavUri(Uri diskUri)
    {
    	Uri ret;
    	if(diskUri==null)
    	{
    		ret=Uri.parse("http://127.0.0.1/");
    	}
    	else if(diskUri.getScheme().equalsIgnoreCase("webdav"))
    	{
	    	if(this.callback==null)
	    	{
	    		ret=null;
	    	}
	    	else
	    	{
	    		ret=appendPath(Uri.parse(this.callback.getUrl()),diskUri.getPath());
	    	}
    	}
    	else
    	{
    		ret=diskUri;
    	}
    	
    	
    	return ret;
    }

	/**
	 * Empties and recreates both the image cache and the download cache, then records the time.
	 * Any exception is swallowed, and one thrown before the time is recorded leaves the time
	 * unchanged.
	 */
	public final void cleanCache()
	{
	
		
			try
			{
			
			String cacheRoot=getStorageRoot() + "/ImageCaches/";
			FileUtils.deleteRecursively(cacheRoot);
			new File(cacheRoot).mkdirs();
			//Clean download cache
			cacheRoot=getAppCacheDir();
			FileUtils.deleteRecursively(cacheRoot);
			new File(cacheRoot).mkdirs();
			
			lastCleaningTime=System.currentTimeMillis();
			SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("lastCleaningTime", lastCleaningTime);
			editor.commit();
			}
			catch(Exception ex)
			{
				
			}
			
	}
	
	/**
	 * Builds the string form of the resolved URI, with the path encoded but its "/" characters
	 * kept.
	 */
	public final String toEncodedString(Uri uri)
	{
		String strRet;
		Uri webdavUri=resolveWebdavUri(uri);
		// While no box is known a webdav URI resolves to null. It then takes the phone's own
		// address, as a null URI does, so the request reaches no box and fails there.
		if(webdavUri==null)
			webdavUri=resolveWebdavUri(null);
		if(webdavUri.getPort()>0)
		{
			strRet=webdavUri.getScheme()+"://"+webdavUri.getHost()+":"+webdavUri.getPort()+Uri.encode(webdavUri.getPath(),"/");
		}
		else
		{
			String s=webdavUri.getPath();
			// collapse a run of leading slashes down to one
			int segPos=0;
			for(;segPos<s.length();segPos++)
			{
				if(s.charAt(segPos)!='/')
				{
					break;
				}
			}
			// For example, "///a" stops at index 3 and keeps everything from index 2, giving "/a";
			// a single leading slash is left as it is.
			if(segPos>=2)
			{
				s=s.substring(segPos-1);
			}
			strRet=webdavUri.getScheme()+"://"+webdavUri.getHost()+Uri.encode(s,"/");
		}
		
		return strRet;
	}
}
