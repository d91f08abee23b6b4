/*
 * Keeps a process-wide, per-server catalogue of picture, audio and video metadata, saves it as
 * ".mdb" files in the cache directory, and builds cached images and thumbnails.
 * prepareForServerItem queues a server and starts a scan thread. That thread lists external
 * storage or a WebDAV server, sorts the media files into three lists, stores them in mediaItemPool
 * and saves them. The download-queue methods feed a cache thread that fetches WebDAV images or
 * reads local files, writes a size-limited copy and a thumbnail, and then calls every registered
 * MediaNotification. mediaItemPool, downloadQueue, serverQueue and mediaNotifications are shared
 * between callers and the workers, and each is guarded by synchronizing on itself.
 */
package com.beltevia.mobilelite.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.FileItem;
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;
import com.beltevia.mobilelite.webdav.WebDAVClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MediaCenter {

	/**
	 * Worker that processes downloadQueue from its head, one URI at a time; only one runs at a
	 * time because startDownloadImages starts it only while downloading is false.
	 */
	class MediaCacheThread extends Thread
	{
		/**
		 * Limit on the longer side; an image with either side above it is decoded with a
		 * power-of-two downsample before caching.
		 */
		static final int MAX_IMAGE_WIDTH = 1600;
		/**
		 * Thumbnail short side in pixels, for example 200 at a screen density of 2.0.
		 */
		final int THUMBNAIL_IMAGE_WIDTH = (int)(100*Setting.sharedInstance().getScreenDensity());
		boolean firstTime = true;
		
		@Override
		public void run()
		{
			DefaultHttpClient client = new DefaultHttpClient();
			byte buf[] = new byte[16384];
			
			// The head is only read here and is removed after processing, so it stays queued while
			// it is being worked on.
			while(downloadQueue.size() > 0)
			{
				
				Uri uri;
				synchronized(downloadQueue)
				{
					uri = downloadQueue.get(0);
				}
				// "file" URIs are read in place; only "webdav" URIs are downloaded into tempPath
				// below.
				boolean isLocalFile = uri.getScheme().equalsIgnoreCase("file");	
				FileOutputStream os;
				String cachePath = Setting.sharedInstance().getImageCachePath(uri);
				String thumbnailPath = Setting.sharedInstance().getImageThumbnailPath(uri);
				// One fixed temp name per extension is enough because only one worker runs at a
				// time.
				String tempPath = Setting.sharedInstance().getCacheDir() + "/widrive_tempPhoto." + Setting.getPathExtension(uri.getLastPathSegment());
				
				File f = new File(cachePath);
				String parentFolder = f.getParent();
				File fp = new File(parentFolder);
				if( !fp.exists() )
				{
					if( !fp.mkdirs() )
					{
						if( firstTime )
						{
							firstTime = false;
						}
					}
				}
				f = new File(thumbnailPath);
				// An existing thumbnail means this URI was already processed, so it is just
				// dequeued.
				if( !f.exists() )
				{
					try {
						Log.d(TAG, "Start to download " + uri.getLastPathSegment() + " ...");
						long fileSize = 0;
						if( uri.getScheme().equalsIgnoreCase("webdav") )
						{
							ServerItem item = Setting.sharedInstance().getWebDAVItem(uri);
							HttpGet req = new HttpGet(Setting.sharedInstance().getEncodedURL(uri));
							req.setHeader("Host", uri.getHost());
							if( !Utils.stringIsEmpty(item.getUsername()) && !Utils.stringIsEmpty(item.getPassword()) )
							{
								// Basic credentials are sent only when both username and password
								// are non-empty; NO_WRAP keeps the Base64 text on one line, as a
								// header value needs.
								String credential = "Basic " + Base64.encodeToString(new String(item.getUsername() + ":" + item.getPassword()).getBytes(), Base64.NO_WRAP);
								req.setHeader("Authorization", credential);
							}
							File fd = new File(tempPath);
							if( fd.exists() )
							{
								fd.delete();
								fd.createNewFile();
							}
							os = new FileOutputStream(fd);
							InputStream is = null;
							try {
								HttpResponse resp = client.execute(req);
								is = resp.getEntity().getContent();
								int status = resp.getStatusLine().getStatusCode();
								// A non-2xx status aborts this URI through the IOException; the
								// finally block still closes both streams.
								if( status < 200 || status >= 300 )
									throw new IOException("HTTP status " + status);
								int readedSize;
								// read returns -1 at end of stream, which ends the loop.
								while((readedSize = is.read(buf)) > 0)
								{
									fileSize += readedSize;
									os.write(buf, 0, readedSize);
								}
								os.flush();
							} finally {
								os.close();
								if( is != null )
									is.close();
							}
						}
						
						Log.d(TAG, "Finish downloading." );
						if( isLocalFile )
							tempPath = uri.getPath();
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// A bounds-only decode gives the dimensions without allocating pixels.
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(tempPath, opt);
						MediaMetadata metadata = MediaCenter.instance().metadataForURL(uri);
						metadata.setWidth(opt.outWidth);
						metadata.setHeight(opt.outHeight);
						// The downloaded byte count is used only when no size is known yet; for
						// local files fileSize stays 0.
						if( metadata.getFileSize() == 0 )
							metadata.setFileSize(fileSize);
						metadata.setUpdated(true);
						// Example: for 4000x3000, m goes 4000→2000→1000 while s goes 1→2→4, so the
						// image decodes at 1000x750. For 3200, m reaches 800 with s=4, because the
						// loop also halves at exactly 1600.
						if (opt.outHeight > MAX_IMAGE_WIDTH || opt.outWidth > MAX_IMAGE_WIDTH) {
							int s = 1;
							int m = Math.max(opt.outWidth, opt.outHeight);
							
							while(m >= MAX_IMAGE_WIDTH)
							{
								m = m / 2;
								s = s * 2; 
							}
							opt.inJustDecodeBounds = false;
							opt.inSampleSize = s;
							Bitmap bitmap = BitmapFactory.decodeFile(tempPath, opt);
							f = new File(cachePath);
							if( f.exists() )
								f.delete();
							f.createNewFile();
							os = new FileOutputStream(f);
							// The downsampled copy is always re-encoded as JPEG at quality 80,
							// whatever the source format.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
						
							os.flush();
							os.close();
						}
						else
						{
							// Images within the limit are cached unchanged: a local source is
							// copied so that it stays in place, and a downloaded temp file is
							// renamed.
							if( isLocalFile )
							{
								Setting.sharedInstance().copyFile(tempPath, cachePath);
							}
							else
							{
								File fd = new File(tempPath);
								fd.renameTo(new File(cachePath));
							}
						}
						
						opt = new BitmapFactory.Options();
						Bitmap bitmap = BitmapFactory.decodeFile(cachePath, opt);
						// Scales so that the shorter side equals THUMBNAIL_IMAGE_WIDTH, e.g.
						// 1000x750 with width 200 gives s≈0.267 and a 266x200 thumbnail.
						float s = (float)THUMBNAIL_IMAGE_WIDTH / (float) Math.min(bitmap.getHeight(), bitmap.getWidth());
						int w = (int) ((float)(bitmap.getWidth()) * s);
						int h = (int) ((float)(bitmap.getHeight()) * s);
						bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
						File fd = new File(thumbnailPath);
						if( fd.exists() )
							fd.delete();
						fd.createNewFile();
						os = new FileOutputStream(fd);
						// PNG is lossless, so Android ignores the quality value here.
						bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);

						os.flush();
						os.close();
						
						Log.d(TAG, "Image is processed");
						// Listeners run on this worker thread while the mediaNotifications lock is
						// held.
						synchronized(mediaNotifications)
						{
							for(int i=0;i<mediaNotifications.size();i++)
							{
								mediaNotifications.get(i).onMediaProcessed(uri);
							}
						}
					} 
					catch (Exception e1) {
						// On any failure no thumbnail exists, so the URI is retried if it is
						// queued again.
						e1.printStackTrace();
					}

				}
				synchronized(downloadQueue)
				{
					// Removes by equality, so the right entry goes even if other URIs were
					// inserted at the head during processing.
					downloadQueue.remove(uri);
				}
			}	
			// Checking again after clearing the flag starts a new worker for URLs queued after the
			// loop last saw an empty queue.
			downloading = false;
			startDownloadImages();
		}
	}
	
	class MediaFileFetchThread extends Thread
	{
		/**
		 * Adds the entries under path to files, skipping names that start with a dot. With
		 * useFullPath it recurses into directories and names each entry relative to rootPath (root
		 * /sdcard, child /sdcard/DCIM/a.jpg → /DCIM/a.jpg); otherwise it lists only direct
		 * children by bare name. An unreadable path or a non-directory adds nothing.
		 */
		private void recursivePath(String path, String rootPath, List<FileItem> files, boolean useFullPath)
		{
			File f = new File(path);
			File children[] = f.listFiles();
			if( children == null)
				return;
			for (File c : children) {
				final String name = c.getName();
				if( name.startsWith(".")) // ignore hidden path
					continue;
				
				String sName = name;
				if( useFullPath )
				{
					sName = c.getPath();
					sName = sName.substring(rootPath.length(), sName.length());
				}
				
				FileItem item = new FileItem();
				item.setDirectory(c.isDirectory());
				item.setSize(c.length());
				item.setModifiedDate(new Date(c.lastModified()));
				item.setName(sName);
				
				files.add(item);
				if( useFullPath && c.isDirectory() )
				{
					recursivePath(c.getAbsolutePath(), rootPath, files, useFullPath);
				}
			}	
		}
		
		@Override
		public void run()
		{
			List<FileItem> fileList = new ArrayList<FileItem>();
			while(true)
			{
				ServerItem serverItem = null;
				synchronized(serverQueue)
				{
					if( serverQueue.size() > 0 )
					{
						// The last element is the newest request; clearing the queue drops the
						// older ones.
						serverItem = serverQueue.get(serverQueue.size()-1);
						serverQueue.clear();
					}
				}
				if( serverItem == null )
					break;
				
				fileList.clear();
				Uri baseURL;
				if( serverItem.getServerType() == ServerItem.ServerType.Local )
				{
					// Naming the item "localhost" makes its pool key match the one metadataForURL
					// uses for file URIs.
					baseURL = Uri.fromFile(Environment.getExternalStorageDirectory());
					recursivePath(baseURL.getPath(), baseURL.getPath(), fileList, true);
					serverItem.setName("localhost");
				}
				else
				{
					baseURL = Uri.parse("webdav://" + serverItem.getName() + "/");
					WebDAVClient client = new WebDAVClient();
					client.setMediaFormats(true);
					client.listDir(baseURL, fileList, true);
				}
				
				boolean shouldProcess = true;
				// When any request arrived during the scan, the newest decides. If it is
				// for this server, the queue is cleared and the results are kept. Otherwise the
				// results are discarded and the loop scans again.
				if( serverQueue.size() > 0 )
				{
					synchronized(serverQueue)
					{
						ServerItem item = serverQueue.get(serverQueue.size()-1);
						String lastServerName = item.getName();
						// Local requests are compared as "localhost", the name the scanned item
						// was given above.
						if( item.getServerType() == ServerItem.ServerType.Local )
							lastServerName = "localhost";
						if( lastServerName.equals(serverItem.getName()) )
						{
							serverQueue.clear();
						}
						else
							shouldProcess = false;
					}
				}
				if( shouldProcess )
				{
					List<MediaMetadata> videos = new ArrayList<MediaMetadata>();
					List<MediaMetadata> audios = new ArrayList<MediaMetadata>();
					List<MediaMetadata> photos = new ArrayList<MediaMetadata>();
					
					for (FileItem fi : fileList) {
						final Setting.FileType type = Setting.detectFileType(fi.getName());
						// Only non-directory audio, picture and video files are kept. Their
						// metadata comes from metadataForURL, so known width and height survive a
						// rescan.
						if( (type == Setting.FileType.Audio || type == Setting.FileType.Picture || type == Setting.FileType.Video) && !fi.isDirectory() )
						{
							MediaMetadata metadata = MediaCenter.instance().metadataForURL(Setting.urlWithFullPath(baseURL, fi));
							// Size always follows the listing; the modified date is filled only
							// when missing.
							if( metadata.getFileSize() != fi.getSize() )
							{
								metadata.setFileSize(fi.getSize());
							}
							if( metadata.getModifiedDate() == null )
							{
								metadata.setModifiedDate(fi.getModifiedDate());
							}
							if( type == Setting.FileType.Audio )
								audios.add(metadata);
							if( type == Setting.FileType.Video )
								videos.add(metadata);
							if( type == Setting.FileType.Picture )
								photos.add(metadata);
						}
					}
					
					// The server's table is reused but cleared and refilled with the new lists, so
					// files missing from this listing drop out.
					synchronized(mediaItemPool)
					{
						Hashtable<String, List<MediaMetadata>> items;
						if( !mediaItemPool.containsKey(serverItem.getName()) )
						{
							items = new Hashtable<String, List<MediaMetadata>>();
							mediaItemPool.put(serverItem.getName(), items);
						}
						else
							items = mediaItemPool.get(serverItem.getName()); 
						
						items.clear();
							
						items.put(METADATA_KEY_VIDEO, videos);
						items.put(METADATA_KEY_AUDIO, audios);
						items.put(METADATA_KEY_PICTURE, photos);
					}
					// Records the scan time that prepareForServerItem uses to skip rescans within
					// two hours.
					updatedList.put(serverItem.getName(), new Date());
					MediaCenter.instance().save(serverItem.getName());
					Log.d(TAG, "Media files scanned.");
					// Ends after one processed scan; a discarded scan instead loops to serve the
					// newer request.
					break;
				}
			}
			fileList.clear();
			// Lets the next prepareForServerItem call start a fresh scan thread.
			loadingServer = false;
		}
	}
	
	/**
	 * Tags written before each record in an .mdb file; 0 ends the record list.
	 */
	static final int MEDIA_TYPE_NONE = 0;
	static final int MEDIA_TYPE_PICTURE = 1;
	static final int MEDIA_TYPE_AUDIO = 2;
	static final int MEDIA_TYPE_VIDEO = 4;
	static final String TAG = "MediaCenter";	
	static final String METADATA_KEY_VIDEO = "METADATA_KEY_VIDEO";
	static final String METADATA_KEY_AUDIO = "METADATA_KEY_AUDIO";
	static final String METADATA_KEY_PICTURE = "METADATA_KEY_PICTURE";
	private Hashtable<String, Hashtable<String, List<MediaMetadata>>> mediaItemPool; // loaded from the .mdb cache files
	
	/**
	 * Created lazily by instance(); the constructor loads all .mdb files.
	 */
	static MediaCenter _instance = null;
	
	/**
	 * Last completed scan time per server name, held only in memory.
	 */
	Hashtable<String, Date> updatedList = new Hashtable<String, Date>();
	public static MediaCenter instance()
	{
		if( _instance == null )
			_instance = new MediaCenter();
		return _instance;
	}
	
	/**
	 * Shows an alert on the current activity naming the path in msg.obj, which must be a String.
	 */
	private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
        	String msgPath = (String)msg.obj;
        	
			Dialog dlg = new AlertDialog.Builder(Setting.getApplication().getCurrentActivity())
			.setIcon(R.drawable.alert_dialog_icon)
			.setMessage("The device has insufficient privileges to access path: " + msgPath)
			.setPositiveButton("OK", null)
			.create();
			dlg.show();  
        }
    };
	
	/**
	 * Pending scan requests; the scan thread serves only the newest one.
	 */
	ArrayList<ServerItem> serverQueue = new ArrayList<ServerItem>();
	
	private List<MediaNotification> mediaNotifications = new ArrayList<MediaNotification>();
	private List<Uri> downloadQueue = new ArrayList<Uri>();
	
	/**
	 * Iterating backwards keeps the given order at the head: [a,b] added to [x] gives [a,b,x].
	 */
	public void addMediaURLsToDownloadQueue(List<Uri> urls)
	{
		synchronized(downloadQueue)
		{
			for(int i=urls.size()-1;i>=0;i--)
			{
				downloadQueue.add(0, urls.get(i));
			}
		}	
		startDownloadImages();
	}
	
	/**
	 * Each *.mdb file in the cache directory is read as a sequence of int type tags, each followed
	 * by one MediaMetadata record, up to a 0 tag or the end of the data. A file that fails to
	 * parse is deleted. A failure outside the per-file handling, such as listFiles returning null,
	 * stops loading and tries to delete the cache directory.
	 */
	private void load()
	{
		mediaItemPool = new Hashtable<String, Hashtable<String,List<MediaMetadata>>>();
	
		String path = Setting.sharedInstance().getCacheDir();
		File cacheDir = new File(path);
		try
		{
			
			for (File c : cacheDir.listFiles()) {
				if( !c.isDirectory() && c.getName().toLowerCase().endsWith(".mdb") )
				{
					try
					{
						// Drops the four characters of ".mdb" to get the server name.
						String serverName = c.getName().substring(0,  c.getName().length() - 4); // remove the ext name
						
						List<MediaMetadata> musicList = new ArrayList<MediaMetadata>();
						List<MediaMetadata> photoList = new ArrayList<MediaMetadata>();
						List<MediaMetadata> videoList = new ArrayList<MediaMetadata>();
						
						
						Hashtable<String, List<MediaMetadata>> mediaList = new Hashtable<String, List<MediaMetadata>>();
						mediaList.put(METADATA_KEY_PICTURE, photoList);
						mediaList.put(METADATA_KEY_AUDIO, musicList);
						mediaList.put(METADATA_KEY_VIDEO, videoList);
						
						int fileLength = (int)(c.length());
						byte buffer[] = new byte[fileLength];
						
						FileInputStream fis = new FileInputStream(c);
						try {
							fis.read(buffer);
						} finally {
							fis.close();
						}
						
						ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
						DataInputStream dis = new DataInputStream(bis);
						// A tag other than 1, 2 or 4 still reads a record, which is then dropped.
						while(dis.available() > 0)
						{
							int type;
							
							type = dis.readInt();
							if( type == MEDIA_TYPE_NONE)
								break;
								
							MediaMetadata mm = new MediaMetadata(dis);
							if( type == MEDIA_TYPE_PICTURE )
								photoList.add(mm);
							if( type == MEDIA_TYPE_AUDIO)
								musicList.add(mm);
							if( type == MEDIA_TYPE_VIDEO)
								videoList.add(mm);
						}
						dis.close();
						bis.close();
					
						mediaItemPool.put(serverName, mediaList);
					}
					catch(Exception e1)
					{
						c.delete();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			cacheDir.delete();
		}
	}
	
	public void saveAll()
	{
		if( mediaItemPool != null )
		{
			Enumeration<String> keys = mediaItemPool.keys();
			String key = keys.hasMoreElements() ? keys.nextElement() : null;
			if( key != null )
				save(key);
			while(keys.hasMoreElements())
			{
				key = keys.nextElement();
				if( key != null )
				{
					save(key);
				}
			}
		}
	}
	
	/**
	 * Writes pictures, audio and video, each record preceded by its tag, and then the 0
	 * terminator. The whole file is built in memory first, so an error while building leaves the
	 * old file untouched. The lists are copies taken under the pool lock.
	 */
	public void save(String serverName)
	{
		String cacheFile = Setting.sharedInstance().getCacheDir() + "/" + serverName + ".mdb";
	
		DataOutputStream dos;
		ByteArrayOutputStream bos;

		try {
			Log.d(TAG, "save " + serverName);
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			for (MediaMetadata mm : allPhotosForServer(serverName)) {
				dos.writeInt(MEDIA_TYPE_PICTURE);
				mm.writeToStream(dos);
			}
			for (MediaMetadata mm : allMusicsForServer(serverName)) {
				dos.writeInt(MEDIA_TYPE_AUDIO);
				mm.writeToStream(dos);
			}
			for (MediaMetadata mm : allVideosForServer(serverName)) {
				dos.writeInt(MEDIA_TYPE_VIDEO);
				mm.writeToStream(dos);
			}
			dos.writeInt(MEDIA_TYPE_NONE);
			dos.flush();
			FileOutputStream fos = new FileOutputStream(cacheFile);
			byte[] buffer = bos.toByteArray();
			try {
				fos.write(buffer);
				fos.flush();
			} finally {
				fos.close();
			}
			dos.close();
			bos.close();
			Log.d(TAG, "done " + serverName);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	
	/**
	 * Puts the URL at the head, so it is processed next.
	 */
	public void addMediaURLToDownloadQueue(Uri url)
	{
		synchronized(downloadQueue)
		{
			downloadQueue.add(0, url);
		}
	
		startDownloadImages();
	}
	
	/**
	 * Puts the URL at the tail, behind everything already queued.
	 */
	public void appendMediaURLToDownloadQueue(Uri url)
	{
		synchronized(downloadQueue)
		{
			downloadQueue.add(url);
		}
		startDownloadImages();
	}
	
	/**
	 * Listeners are called on the cache worker thread, not the caller's thread.
	 */
	public void addMediaNotification(MediaNotification notification)
	{
		synchronized(mediaNotifications)
		{
			mediaNotifications.add(notification);
		}
	}
	
	public void removeMediaNotification(MediaNotification notification)
	{
		synchronized(mediaNotifications)
		{
			mediaNotifications.remove(notification);
		}
	}
	
	private MediaCenter()
	{
		load();
	}
	
	MediaFileFetchThread mediaFileFetchThread;

	private boolean loadingServer;
	
	boolean downloading = false;
	
	private void startDownloadImages()
	{
		synchronized(downloadQueue)
		{
			// The check and the flag update share the downloadQueue lock, so concurrent callers
			// start only one worker.
			if( !downloading && downloadQueue.size() > 0 )
			{
				downloading = true;
				MediaCacheThread thread = new MediaCacheThread();
				// Priority 2 is below Thread.NORM_PRIORITY (5).
				thread.setPriority(2);
				thread.start();
			}
		}
	}
	
	/**
	 * Local servers are keyed as "localhost".
	 */
	public void prepareForServerItem(ServerItem item)
	{
		String serverName = item.getName();
		
		if( item.getServerType() == ServerItem.ServerType.Local )
			serverName = "localhost";
		
		if( updatedList.containsKey(serverName) )
		{
			Date dateStored = updatedList.get(serverName);
			Date dateNow = new Date();
			
			// Elapsed time in whole hours: 119 minutes gives 1, so the scan is skipped; 120
			// minutes gives 2, so it rescans.
			long diff = (dateNow.getTime() - dateStored.getTime()) / (1000 * 60 * 60 );
			if(diff < 2 )
				return;
		}	
		
		synchronized(serverQueue)
		{
			serverQueue.add(item);
		}
		// If a scan thread is already running, it picks up this request in its loop.
		if( !loadingServer )
		{
			loadingServer = true;
			mediaFileFetchThread = new MediaFileFetchThread();
			mediaFileFetchThread.start();
		}
	}
	
	/**
	 * Returns a copy; a null or empty name means "localhost", and an unknown server gives an empty
	 * list.
	 */
	public List<MediaMetadata> allVideosForServer(String serverName)
	{
		if( serverName == null || serverName.length() == 0 )
			serverName = "localhost";
		List<MediaMetadata> videoList = new ArrayList<MediaMetadata>();
		
		
		synchronized(mediaItemPool)
		{
			if( mediaItemPool.containsKey(serverName) )
			{
				Hashtable<String, List<MediaMetadata>> mediaList = mediaItemPool.get(serverName);
				
				if( mediaList.containsKey(METADATA_KEY_VIDEO) )
					videoList.addAll(mediaList.get(METADATA_KEY_VIDEO));
			}
				
		}
		
		return videoList;
	}
	
	public List<MediaMetadata> allPhotosForServer(String serverName)
	{
		if( serverName == null || serverName.length() == 0 )
			serverName = "localhost";
		List<MediaMetadata> photoList = new ArrayList<MediaMetadata>();
		
		synchronized(mediaItemPool)
		{
			if( mediaItemPool.containsKey(serverName) )
			{
				Hashtable<String, List<MediaMetadata>> mediaList = mediaItemPool.get(serverName);
				
				if( mediaList.containsKey(METADATA_KEY_PICTURE) )
					photoList.addAll(mediaList.get(METADATA_KEY_PICTURE));
			}
				
		}
		return photoList;
	}
	
	public List<MediaMetadata> allMusicsForServer(String serverName)
	{
		if( serverName == null || serverName.length() == 0 )
			serverName = "localhost";
		List<MediaMetadata> musicList = new ArrayList<MediaMetadata>();

		synchronized(mediaItemPool)
		{
			if( mediaItemPool.containsKey(serverName) )
			{
				Hashtable<String, List<MediaMetadata>> mediaList = mediaItemPool.get(serverName);
				
				if( mediaList.containsKey(METADATA_KEY_AUDIO) )
					musicList.addAll(mediaList.get(METADATA_KEY_AUDIO));
			}
				
		}
		
		return musicList;
	}

	
	public MediaMetadata metadataForURL(Uri aUrl)
	{
		List<MediaMetadata> pool;
		
		String sName = aUrl.getHost();
		String filePath = aUrl.getPath();

		if( aUrl.getScheme().equalsIgnoreCase("file") )
		{
			sName = "localhost";
			filePath = filePath.substring(Environment.getExternalStorageDirectory().getPath().length());
		}
		
		Setting.FileType type = Setting.detectFileType(filePath);

		if( type == Setting.FileType.Audio || type == Setting.FileType.Picture || type == Setting.FileType.Video )
		{
			synchronized (mediaItemPool)
			{
				Hashtable<String, List<MediaMetadata>> mediaList;
				if( mediaItemPool.containsKey(sName) )
					mediaList = mediaItemPool.get(sName);
				else
				{
					mediaList = new Hashtable<String, List<MediaMetadata>>();
					mediaItemPool.put(sName, mediaList);
				}	
				
				String key = null;
				if( type == Setting.FileType.Audio )
					key = METADATA_KEY_AUDIO;
				if( type == Setting.FileType.Video )
					key = METADATA_KEY_VIDEO;
				if( type == Setting.FileType.Picture )
					key = METADATA_KEY_PICTURE;
				
				
				if( mediaList.containsKey(key) )
					pool = mediaList.get(key);
				else
				{
					pool = new ArrayList<MediaMetadata>();
					mediaList.put(key, pool);
				}
			
				MediaMetadata result = null;
				for(int i=0;i<pool.size();i++)
				{
					MediaMetadata mm = pool.get(i);
					if( filePath.equals(mm.getPath()) )
					{
						result = mm;
						break;
					}
				}
				if( result == null )
				{
					result = new MediaMetadata();
					result.setPath(filePath);
					result.setUpdated(false);
					pool.add(result);
				}
				return result;
			}
		}
		return null;	
	}
}
