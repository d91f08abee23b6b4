/*
 * Keeps app-wide state behind a lazily built singleton: two user flags saved by Java serialization
 * to Setting.db in the application's internal cache folder, the WebDAV and cloud server lists, and
 * photo browsing state. The private constructor reads any saved UserSetting and then empties the
 * AppCache folder. Save writes the current flags back. Other helpers sort files by extension,
 * split and rebuild paths, turn webdav URLs into real server URLs by matching the host against the
 * server lists, and format sizes. setApplication must run before sharedInstance, and
 * getScreenPixel needs sharedInstance to have run first.
 */
package com.beltevia.mobilelite.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.WiApplication;
import com.beltevia.mobilelite.storage.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Setting {
	public static final boolean MOBILE_LITE = true;
	public static final boolean KINDLE_FIRE = false;
	public static final boolean EMULATOR = false;
	
	public static String appName() {
		return "MobileLite";
	}
	
	public static String localizedAppName() {
		return "MobileLite Wireless";
	}
	
    public enum TransitionType {
           Random,
           MoveIn,
           Push,
           Reveal,
           Fade
    } 
    
    public enum MusicRepeatType {
           None,
           All,
           One
    } 
    
    public enum FileType
    {
           Unknown,
           Subtitle,
           Audio,
           Audio_Ex,
           Video,
           Video_Ex,
           Picture,
           Picture_Ex,
           PDF,
           Word,
           Excel,
           PowerPoint,
           Keynotes,
           Pages,
           Numbers,
           Text,
           Html,
           Zip,
           Apk
    }
    
    public enum FilterType
    {           
           Document,
           Photo,
           Video,
           Audio
    }
    
    /**
     * This initializer runs inside the constructor and reads application, so building the
     * singleton before setApplication throws a NullPointerException.
     */
    public float screenDensity = application.getResources().getDisplayMetrics().scaledDensity;
    static WiApplication application;
    static Object syncObj = new Object();
    private List photoItems;
    private Uri photoBaseURL;
    private boolean noVideoSizeWarning;
    private boolean showHelpManual;
        
    /**
     * noVideoSizeWarning starts false and showHelpManual starts true. If the file is missing or
     * any read fails, the stack trace is printed and those defaults stay.
     */
    private Setting() {
    	// This uses the internal cache folder, not the instance getCacheDir that may point at
    	// external storage. SaveToDisk builds the same path, so the two must stay in step.
    	final String path = application.getCacheDir() + "/Setting.db"; 
    	showHelpManual = true;
    	File file = new File(path);
    	if (file.exists()) {
	    	try {
				FileInputStream fis = new FileInputStream(new File(path));
				try {
					ObjectInput oi = new ObjectInputStream(fis);
					// Reading only succeeds if the stored class still matches UserSetting's
					// serialVersionUID. A mismatch raises InvalidClassException, which the
					// IOException catch takes.
					UserSetting us = (UserSetting) oi.readObject();
					this.noVideoSizeWarning = us.isNoVideoSizeWarning();
					this.showHelpManual = us.isShowHelpManual();
					oi.close();
				} finally {
					fis.close();
				}
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	
    	// This runs every time the singleton is built, so AppCache is emptied once per process as
    	// long as _instance stays set.
    	clearCache();  
    }
    
    /**
     * Overwrites the whole file with a fresh snapshot of both flags. Failures are only printed, so
     * the caller cannot tell that the flags were not saved.
     */
    private void SaveToDisk() {
		final String path = application.getCacheDir() + "/Setting.db";
		UserSetting item = new UserSetting();
		item.setNoVideoSizeWarning(this.noVideoSizeWarning);
		item.setShowHelpManual(this.showHelpManual);
		
		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				ObjectOutput out = new ObjectOutputStream(fos);
				out.writeObject(item);
				out.close();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
							e.printStackTrace();
		} catch (IOException e) {
							e.printStackTrace();
		}				
	}
    
	public static WiApplication getApplication() {
		return application;
	}

	/**
	 * Only the first call takes effect, so later calls with another application are ignored.
	 */
	public static void setApplication(WiApplication app) {
		if (application == null)
			application = app;
	}
	
	/**
	 * Returns the parent folder, always ending in "/". For "/a/b/c" the last slash is at 4, giving
	 * "/a/b/". For "/a/b/" the search starts before the trailing slash and finds 2, giving "/a/".
	 * Both "file" (no slash) and "/x" (parent is empty) give "/".
	 */
	public static String pathByDeleteLastComponent(String path) {
    	String parentDir = null;
    	int index = path.lastIndexOf("/");

    	if (path.endsWith("/"))
    		index = path.lastIndexOf("/", path.length()-2);
    	
    	if (index < 0)
    		parentDir = "/";
    	else {
    		parentDir = path.substring(0, index);
    		if (parentDir.length() == 0)
    			parentDir = "/";
    		
    		if (parentDir.endsWith("/") == false)
    			parentDir = parentDir + "/";
    	}    			    	
    	
    	return parentDir;
    }

	/**
	 * Scales by the singleton's density and truncates toward zero, so a density of 1.5 turns 3
	 * into 4.
	 */
	public static int getScreenPixel(int pixel) {
		return (int)(_instance.screenDensity * pixel);
	}
	
	/**
	 * Resolves a webdav URL to its server first and returns null if no server matches. It then
	 * percent-encodes the path but keeps "/" as a separator, so "a b" becomes "a%20b".
	 */
	public String getEncodedURL(Uri srcUrl) {
		Uri uri = getWebDAVUri(srcUrl);
		if (uri == null)
			return null;
		if (uri.getPort() > 0) {
			String url = uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort() + Uri.encode(uri.getPath(), "/");
			return url;
		} else {
			// Only this branch without a port collapses leading slashes. "//dir/x" gives i = 2 and
			// becomes "/dir/x".
			String p = uri.getPath();
			int i = 0;
			while ((i < p.length()) && (p.charAt(i) == '/'))
				i++;

			// collapse repeated leading slashes into one
			if (i >= 2)
				p = p.substring(i - 1);
			String url = uri.getScheme() + "://" + uri.getHost() + Uri.encode(p, "/");
			return url;
		}
	}
	
	/**
	 * Walks up and collects each missing ancestor, then calls mkdir from the top down. If only
	 * "/x" exists, "/x/y/z" creates y and then z. The results of mkdir are not checked.
	 */
	public void createDirectory(String path) {
		File fd = new File(path);
		List<File> stack = new ArrayList<File>();
		while (fd.exists() == false) {
			stack.add(fd);
			fd = fd.getParentFile();
		}
		
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).mkdir();
	}
	
	/**
	 * Deletes any existing destination first and creates its parent folders. It then copies until
	 * read returns -1. Both streams close in nested finally blocks, and IOExceptions reach the
	 * caller.
	 */
	public void copyFile(String src, String dst) throws IOException {
		File srcFile = new File(src);
		File dstFile = new File(dst);
		if (dstFile.exists())
			dstFile.delete();
		createDirectory(dstFile.getParent());

		FileInputStream in = new FileInputStream(srcFile);
		try {
			FileOutputStream out = new FileOutputStream(dstFile);
			try {
				// A 1 KB buffer, so a 3000-byte file takes three reads with data (1024, 1024, 952)
				// and one read that returns -1.
				byte[] buf = new byte[1024];
				int len;
				do {
					len = in.read(buf);
					if (len > 0)
						out.write(buf, 0, len);
				} while (len > 0);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public float getScreenDensity() {
		return screenDensity;
	}

	public void setScreenDensity(float screenDensity) {
		this.screenDensity = screenDensity;
	}

    private static final String TAG = "Setting";
    
    /**
     * Returns the lowercased text after the last dot: "Photo.JPG" gives "jpg", "a.tar.gz" gives
     * "gz", and a name with no dot gives "".
     */
    public static String getPathExtension(String name) {
           int index = name.lastIndexOf('.');
           if (index < 0)
                  return "";
           return name.substring(index+1).toLowerCase();
    }
    
    /**
     * String.split drops trailing empty strings, so "/a/b/" gives "b" just as "/a/b" does.
     */
    public static String getLastPathComponent(String name) {
           String[] components = name.split("/");
           return components[components.length-1];
    }
    
    /**
     * Each normal and "_Ex" pair folds into one filter. Everything else, including Unknown, Apk
     * and Zip, counts as Document.
     */
    public static FilterType detectFilterType(Uri url) {
    	FilterType ft = FilterType.Document;
    	FileType f = Setting.detectFileType(url);
		if (f == FileType.Picture || f == FileType.Picture_Ex)
			ft = FilterType.Photo;
		else if (f == FileType.Video || f == FileType.Video_Ex)
			ft = FilterType.Video;
		else if (f == FileType.Audio || f == FileType.Audio_Ex)
			ft = FilterType.Audio;

    	return ft;
    }
            
	/**
	 * The extension lists do not overlap, so only one branch can match. Any unlisted extension
	 * gives Unknown, and this method never returns Subtitle or Video_Ex.
	 */
	public static FileType detectFileType(String name) {
		String ext = getPathExtension(name);
		FileType result = FileType.Unknown;

		if ("bmp".equalsIgnoreCase(ext) || "jpg".equalsIgnoreCase(ext)
				|| "jpeg".equalsIgnoreCase(ext)
				|| "png".equalsIgnoreCase(ext) || "tif".equalsIgnoreCase(ext)
				|| "tiff".equalsIgnoreCase(ext) || "gif".equalsIgnoreCase(ext))
			result = FileType.Picture;
		else if ("webp".equalsIgnoreCase(ext))
			result = FileType.Picture_Ex;
		else if ("mov".equalsIgnoreCase(ext) || "3gp".equalsIgnoreCase(ext)
				|| "mp4".equalsIgnoreCase(ext) || "webm".equalsIgnoreCase(ext)
				|| "avi".equalsIgnoreCase(ext) || "mjpeg".equalsIgnoreCase(ext)
				|| "mpg".equalsIgnoreCase(ext) || "m4v".equalsIgnoreCase(ext)
				|| "mpeg".equalsIgnoreCase(ext) || "mkv".equalsIgnoreCase(ext)
				|| "rm".equalsIgnoreCase(ext) || "rmvb".equalsIgnoreCase(ext)
				|| "vob".equalsIgnoreCase(ext) || "wmv".equalsIgnoreCase(ext)
				|| "divx".equalsIgnoreCase(ext) || "xvid".equalsIgnoreCase(ext)
				|| "swf".equalsIgnoreCase(ext) || "asf".equalsIgnoreCase(ext)
				|| "flv".equalsIgnoreCase(ext))
			result = FileType.Video;
		else if ("apk".equalsIgnoreCase(ext))
			result = FileType.Apk;
		else if ("mp3".equalsIgnoreCase(ext) || "aac".equalsIgnoreCase(ext)
				|| "m4a".equalsIgnoreCase(ext) || "flac".equalsIgnoreCase(ext)
				|| "mid".equalsIgnoreCase(ext) || "ogg".equalsIgnoreCase(ext)
				|| "wav".equalsIgnoreCase(ext))
			result = FileType.Audio;
		else if ("wma".equalsIgnoreCase(ext) || "aiff".equalsIgnoreCase(ext)
				|| "m4p".equalsIgnoreCase(ext))
			result = FileType.Audio_Ex;
		else if ("txt".equalsIgnoreCase(ext))
			result = FileType.Text;
		else if ("pdf".equalsIgnoreCase(ext))
			result = FileType.PDF;
		else if ("htm".equalsIgnoreCase(ext) || "html".equalsIgnoreCase(ext)
				|| "xml".equalsIgnoreCase(ext) || "shtml".equalsIgnoreCase(ext)
				|| "xsl".equalsIgnoreCase(ext))
			result = FileType.Html;
		else if ("doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext))
			result = FileType.Word;
		else if ("xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext))
			result = FileType.Excel;
		else if ("ppt".equalsIgnoreCase(ext) || "pptx".equalsIgnoreCase(ext))
			result = FileType.PowerPoint;
		else if ("key".equalsIgnoreCase(ext))
			result = FileType.Keynotes;
		else if ("page".equalsIgnoreCase(ext))
			result = FileType.Pages;
		else if ("number".equalsIgnoreCase(ext))
			result = FileType.Numbers;
		else if ("zip".equalsIgnoreCase(ext) || "rar".equalsIgnoreCase(ext)
				|| "7z".equalsIgnoreCase(ext) || "gz".equalsIgnoreCase(ext)
				|| "gzip".equalsIgnoreCase(ext))
			result = FileType.Zip;

		return result;
	}
            
    /**
     * Classifies the decoded last path segment, so the query and fragment never affect the result.
     */
    public static FileType detectFileType(Uri url) {
    	String name = url.getLastPathSegment();
           return detectFileType(name);
    }
    
    public String getResourceString(int resId) {
    	return application.getResources().getString(resId);
    }        
    
    public static String getString(int resId) {
    	return application.getResources().getString(resId);
    }        

    /**
     * Deletes the files in AppCache, and the folders that downloads keep by host and path. A
     * missing folder makes listFiles return null, and the outer catch absorbs that.
     */
    private void clearCache() {
    	try {
	    	// Builds the path from the instance getCacheDir, which is external storage when
	    	// mounted, unlike the location of Setting.db. Calling it may also create the .WiDrive
	    	// folder.
	    	String path = getCacheDir() + "/AppCache/";
	    	File fd = new File(path);
	    	for (File c : fd.listFiles()) {
	    		if (c.isFile()) {
	    			try {
						c.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		} else {
	    			FileUtils.deleteRecursively(c.getPath());
	    		}
	    	}
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    }
    
    /**
     * Removes Log.txt from the same cache folder that clearCache uses. Any failure is printed and
     * ignored.
     */
    private void clearLog() {
    	try {
	    	String path = getCacheDir() + "/Log.txt";
	    	File fd = new File(path);
	    	if (fd.exists())
	    		fd.delete();
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    }

    /**
     * Deletes depth first: the files in each folder, then its subfolders, then the folder itself
     * once it is empty. If path is not a listable folder, listFiles returns null. The catch then
     * skips the final delete, so nothing is removed.
     */
    private void deleteFolder(String path) {
    	try {
	    	File fd = new File(path);
	    	for (File c : fd.listFiles()) {
	    		if (c.isFile()) {
	    			try {
						c.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		} else {
	    			deleteFolder(c.getAbsolutePath());
	    		}
	    	}
	    	
	    	// This succeeds only if everything inside was removed. Otherwise the folder stays and
	    	// delete returns false without an error.
	    	fd.delete();
    	} catch (Exception e) {
			e.printStackTrace();
    	}
    }
    
    /**
     * Uses strict greater-than tests, so exactly 1024 shows as "1024 B". 1536 gives 1.5 and "1.5
     * KB", and 1,572,864 gives "1.5 MB". The "#.##" pattern keeps up to two decimals and drops
     * trailing zeros. It follows the default locale, so the separator may be a comma.
     */
    public String getFileSizeText(long size) {
    	String v = "";
    	double s = 0;
    	if (size > 1024L * 1024 * 1024) {
    		s = (double)size / (1024 * 1024 * 1024);
    		v = String.valueOf(new DecimalFormat("#.##").format(s)) + " GB";
    	} else if (size > 1024L * 1024) {
    		s = (double)size / (1024 * 1024);
    		v = String.valueOf(new DecimalFormat("#.##").format(s)) + " MB";
    	} else if (size > 1024) {
    		s = (double)size / (1024);
    		v = String.valueOf(new DecimalFormat("#.##").format(s)) + " KB";
    	} else {
    		v = String.valueOf(size) + " B";
    	}
    	
    	return v;
    }
        
    /**
     * Returns 0 on any exception, such as a path StatFs cannot read, so callers cannot tell an
     * error from a full disk.
     */
    public long getAvailableSpaceOfDisk(String path) {    	    	
    	try {
            StatFs stat = new StatFs(path);
            stat.restat(path);
            // Both factors are widened before multiplying. 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000 bytes, which would overflow an int.
            return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Prefers a hidden .WiDrive folder on external storage and creates it if missing. Otherwise it
     * falls back to the app's internal cache. The result has no trailing slash because callers add
     * "/...".
     */
    public String getCacheDir() {
    	File sdcard = Environment.getExternalStorageDirectory();
    	String s;
    	
    	if (isSDCardMounted() && sdcard.exists()) {
            s = sdcard.getPath() + "/.WiDrive";
            File f = new File(s);
            if (f.exists() == false)
            	f.mkdir();
    	} else {
    		s = getApplication().getCacheDir().getPath();
    	}
    	
    	return s;
    }
    
    public String getImageCachePath(Uri url) {
    	String path = null;
    	if (url.getScheme().equalsIgnoreCase("webdav")) 
    		path = getCacheDir() + "/ImageCaches/" + url.getHost() + url.getPath();
    	if (url.getScheme().equalsIgnoreCase("file"))
    		path = getCacheDir() + "/ImageCaches/.localhost" + url.getPath();    	
        return path;
    }
    
    /**
     * Puts "thumbnail_" plus the file name next to the cached image, for example
     * <cache>/ImageCaches/nas/photos/thumbnail_a.jpg. It needs a webdav or file URL so that the
     * cache path exists.
     */
    public String getImageThumbnailPath(Uri url) {
    	String cachePath = getImageCachePath(url);
        String thumbnailPath = new File(cachePath).getParent();
    	if (thumbnailPath.endsWith("/"))
    		thumbnailPath += "thumbnail_" + url.getLastPathSegment();
    	else
    		thumbnailPath += "/thumbnail_" + url.getLastPathSegment();
        return thumbnailPath;
    }

    /**
     * The no-argument Handler is tied to the looper of the thread that builds the singleton.
     * msg.obj must be the path String, and the alert uses the application's current activity as
     * its context.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String path = (String) msg.obj;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(application.getCurrentActivity());
			Dialog dlg = builder.setIcon(R.drawable.alert_dialog_icon)
			.setMessage("The device has insufficient privileges to access path: " + path)
			.setPositiveButton("OK", null)
			.create();
			dlg.show();
		}
	};
    
	/**
	 * Shows a title-only alert on the given activity, and the OK button runs clickListener.
	 */
	public static void showReconnectMessage(Activity activity,
			DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Dialog dlg = builder
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.reconnect_mobilelite)
				.setPositiveButton(R.string.dialog_button_ok, clickListener)
				.create();
		dlg.show();
	}

	/**
	 * The getters return these same list objects, so callers fill and change them directly.
	 * getWebDAVItem searches widriveServers before cloudServers.
	 */
	private List<ServerItem> widriveServers = new ArrayList<ServerItem>();
	private List<ServerItem> cloudServers = new ArrayList<ServerItem>();
	
	public List<ServerItem> getWidriveServers() {
		return widriveServers;
	}

	public List<ServerItem> getCloudServers() {
		return cloudServers;
	}

	public boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Only for webdav URLs. It compares the host with each ServerItem name, ignoring case, and
	 * returns null for other schemes or when nothing matches.
	 */
	public ServerItem getWebDAVItem(Uri uri) {
		if (uri.getScheme().equalsIgnoreCase("webdav")) {
			ServerItem item = null;             
			// Clearing item on each miss means it is non-null after the loop only when a break
			// found a match. Otherwise the last server checked would be returned by mistake.
			for (Iterator iterator = widriveServers.iterator(); iterator.hasNext();) {
				item = (ServerItem)iterator.next();
				if (uri.getHost().equalsIgnoreCase(item.getName()))
					break;
				else
					item = null;
			}

			// A match in widriveServers wins, and cloudServers is searched only when there is
			// none.
			if (item == null) {
				for (Iterator iterator = cloudServers.iterator(); iterator.hasNext();) {
					item = (ServerItem)iterator.next();
					if (uri.getHost().equalsIgnoreCase(item.getName()))
						return item;
					else
						item = null;
				}				
				return item;
			} else {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * For webdav, swaps the virtual host for the matched server's real base URL and keeps the
	 * path. It returns null when no server matches. Other schemes come back unchanged.
	 */
	public Uri getWebDAVUri(Uri srcUrl) {
		Uri url = null;
		if (srcUrl.getScheme().equalsIgnoreCase("webdav")) {
			ServerItem item = getWebDAVItem(srcUrl);
			if (item == null)
				Log.d(TAG, "ServerItem is empty");
			if (item != null)
				url = urlWithFullPath(Uri.parse(item.getHost()), srcUrl
						.getPath());

			if (url == null)
				Log.d(TAG, "Uri is empty");
		} else {
			url = srcUrl;
		}

		return url;
	}
	
	/**
	 * Rebuilds the URL from scheme, host and port only, dropping the base's user info, query and
	 * fragment. Each path segment is re-encoded with Uri.encode. Segments "dav", "docs" and "a b"
	 * become "/dav/docs/a%20b", plus a trailing "/" for a directory.
	 */
	public static Uri urlWithFullPath(Uri baseURL, String path, boolean isDirectory) {
		String schema = baseURL.getScheme();
		String host = baseURL.getHost();
		int port = baseURL.getPort();
		// getPathSegments decodes each segment and skips empty ones, so doubled slashes in base or
		// path disappear before re-encoding.
		List<String> segments = Uri.withAppendedPath(baseURL, path) .getPathSegments();
		String s = "";
		for (String seg : segments)
			s += "/" + Uri.encode(seg);
		// An empty path means the server root, so the result ends in "/" instead of having no path
		// at all.
		if (s.length() == 0)
			isDirectory = true;
		if (isDirectory && (s.endsWith("/") == false))
			s += "/";

		Uri result; 
		// getPort returns -1 when the base has no port, which picks the form without a port.
		if (port > 0)
			result = Uri.parse(schema + "://" + host + ":" + port + s);
		else
			result = Uri.parse(schema + "://" + host + s);
		return result;
	}

	/**
	 * A trailing "/" on path marks a directory, so "docs/" gives ".../docs/" and "docs" gives
	 * ".../docs".
	 */
	public static Uri urlWithFullPath(Uri baseURL, String path) {
		boolean isDirectory = false;
		if (path.endsWith("/"))
			isDirectory = true;
		return Setting.urlWithFullPath(baseURL, path, isDirectory);
	}

	/**
	 * Takes the name and directory flag from the FileItem, so a directory always gets a trailing
	 * "/".
	 */
	public static Uri urlWithFullPath(Uri baseURL, FileItem fi) {
		return Setting.urlWithFullPath(baseURL, fi.getName(), fi.isDirectory());
	}

	/**
	 * Returns the same list reference that was set, with no copy, so changes made by callers are
	 * shared.
	 */
	public List getPhotoItems() {
		return photoItems;
	}

	public void setPhotoItems(List photoItems) {
		this.photoItems = photoItems;
	}

	public Uri getPhotoBaseURL() {
		return photoBaseURL;
	}

	public void setPhotoBaseURL(Uri photoBaseURL) {
		this.photoBaseURL = photoBaseURL;
	}

	/**
	 * Setters change memory only. The value reaches disk only when Save is called.
	 */
	public boolean isNoVideoSizeWarning() {
		return noVideoSizeWarning;
	}

	public void setNoVideoSizeWarning(boolean noVideoSizeWarning) {
		this.noVideoSizeWarning = noVideoSizeWarning;
	}

	/**
	 * Created on the first sharedInstance call. Setting.db is read and AppCache is cleared at that
	 * point.
	 */
	static Setting _instance;
	public static Setting sharedInstance() {
		if (_instance == null) 
			_instance = new Setting();
		
		return _instance;
	}
	
	/**
	 * Does nothing if the singleton was never built, so defaults that were never loaded are not
	 * written.
	 */
	public static void Save() {
		if (_instance != null)
			_instance.SaveToDisk();		
	}

	/**
	 * True by default when no saved file exists or it cannot be read.
	 */
	public boolean isShowHelpManual() {
		return showHelpManual;
	}

	public void setShowHelpManual(boolean showHelpManual) {
		this.showHelpManual = showHelpManual;
	}
}
