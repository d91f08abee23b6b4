/*
 * Keeps an index of picture, audio and video metadata for each host in metadataByHost, mapping
 * host → category key → list of MediaItem, with file URIs filed under "localhost". The singleton's
 * constructor loads every ".mdb" file in the storage root, and saveHost writes one host back in
 * the same record format, so the two must change together. getMetadata finds items by path and
 * adds an empty item when none exists, while removeUris prunes them; these and the per-host
 * readers all lock metadataByHost. URIs queued through enqueueUri or enqueueUris wait in
 * pendingUris for an ImageCacheWorker, and startScanner runs one ScanThread at a time.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public final class MediaCache {
	/**
	 * Loading happens here, so the first getInstance call reads all metadata files from disk
	 * before it returns.
	 */
	private MediaCache() {
		loadMetadata();
	}
	
	static MediaCache instance = null;
	/**
	 * The instance is created lazily on the first call. removeUris reads instance directly, so
	 * this must have run before it.
	 */
	public static MediaCache getInstance() {
		if (instance == null) {
			instance = new MediaCache();
		}
		return instance;
	}
	List<UriCallback> listeners = new ArrayList<UriCallback>();
	Handler handler = new SubtitleHandler(this);

	Hashtable<String, Date> lastSaved = new Hashtable<String, Date>();

	/**
	 * The worker reads from this queue. The enqueue methods lock on the list itself, and new
	 * entries go to the front so the latest request is handled first.
	 */
	List<Uri> pendingUris = new ArrayList<Uri>();
	ScanThread scanThread;
	
	/**
	 * startWorker sets this before it starts a worker, so while it stays true, repeat calls start
	 * no second worker.
	 */
	boolean processing = false;
	
	
	/**
	 * Maps host name → category key ("METADATA_KEY_PICTURE", "METADATA_KEY_AUDIO" or
	 * "METADATA_KEY_VIDEO") → items. The table is also the lock for every read and write of the
	 * index in this class.
	 */
	Hashtable<String, Hashtable<String, List<MediaItem>>> metadataByHost;
	
	/**
	 * startScanner sets this, and onScanFinished clears it.
	 */
	boolean scanning;
	
	/**
	 * Returns a copy made under the lock, so callers can iterate over it or clear it without
	 * touching the index. A null or empty host means "localhost", and an unknown host or a missing
	 * key gives an empty list.
	 */
	private List<MediaItem> videosForHost(String host) {
		if (host == null || host.length() == 0) {
			host = "localhost";
		}

		List<MediaItem> allItems = new ArrayList<MediaItem>();
		synchronized (metadataByHost) {
			if (metadataByHost.containsKey(host)) {
				Hashtable<String, List<MediaItem>> allItemLists = metadataByHost.get(host);

				if (allItemLists.containsKey("METADATA_KEY_VIDEO")) {
					allItems.addAll(allItemLists.get("METADATA_KEY_VIDEO"));
				}
			}
		}
		
		return allItems;
	}
	
	/**
	 * Static, but works on instance, so getInstance must have run first. A URI whose encoded form
	 * ends in "/" counts as a folder: every item whose path starts with its path is dropped from
	 * all lists. Any other media URI drops the first item whose path equals its path. A missing
	 * host table is created empty.
	 */
	public static void removeUris(List<Uri> uris) {
		synchronized (instance.metadataByHost) {
			for (Uri u : uris) {
				String host = u.getHost();
				String path = u.getPath();
				
				// File URIs share the "localhost" bucket, which is the same key loadMetadata uses
				// for "localhost.mdb".
				if ("file".equals(u.getScheme().toLowerCase())) {
					host = "localhost";
				}
				
				if (StorageManager.getInstance().toEncodedString(u).endsWith("/")) {					
					Hashtable<String, List<MediaItem>> allItemLists;
					if (instance.metadataByHost.containsKey(host)) {
						allItemLists = instance.metadataByHost.get(host);
					} else {
						allItemLists = new Hashtable<String, List<MediaItem>>();
						instance.metadataByHost.put(host, allItemLists);
					}
					
					List<MediaItem> matchingItems = new ArrayList<MediaItem>();
						
					// Each list of the host is scanned in turn. Matches are gathered first and
					// removed afterwards, because removing during the for-each loop would throw
					// ConcurrentModificationException. matchingItems is cleared at the top of each
					// pass so one list's matches are not removed from the next list.
					Enumeration<List<MediaItem>> e = allItemLists.elements();
					while (e.hasMoreElements()) {
						matchingItems.clear();
						List<MediaItem> listItems = e.nextElement();
						for (MediaItem i : listItems) {
							if (i.path.startsWith(u.getPath())) {
								matchingItems.add(i);
							}
						}
						listItems.removeAll(matchingItems);
					}
				} else {
					// A URI that is not a folder and not audio, picture or video is skipped
					// without touching the index.
					FileType ftf = StorageManager.getFileType(path);
					if (ftf == FileType.Audio || ftf == FileType.Picture || ftf == FileType.Video) {
						Hashtable<String, List<MediaItem>> allItemLists;
						if (instance.metadataByHost.containsKey(host)) {
							allItemLists = instance.metadataByHost.get(host);
						} else {
							allItemLists = new Hashtable<String, List<MediaItem>>();
							instance.metadataByHost.put(host, allItemLists);
						}
						
						String key = null;
						if (ftf == FileType.Audio) {
							key = "METADATA_KEY_AUDIO";
						}
						if (ftf == FileType.Video) {
							key = "METADATA_KEY_VIDEO";
						}
						if (ftf == FileType.Picture) {
							key = "METADATA_KEY_PICTURE";
						}
						
						List<MediaItem> itemList;
						if (allItemLists.containsKey(key)) {
							itemList = allItemLists.get(key);
						} else {
							itemList = new ArrayList<MediaItem>();
							allItemLists.put(key, itemList);
						}
						
						// Only the first item with an equal path is removed, so a duplicated path
						// leaves its later copies in place.
						for (int i = 0; i < itemList.size(); i++) {
							MediaItem item = itemList.get(i);
							if (TextUtils.equals(path, item.path)) {
								itemList.remove(i);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Works like videosForHost, returning a copy of the picture list.
	 */
	private List<MediaItem> picturesForHost(String host) {
		if (host == null || host.length() == 0) {
			host = "localhost";
		}

		List<MediaItem> allItems = new ArrayList<MediaItem>();
		synchronized (metadataByHost) {
			if (metadataByHost.containsKey(host)) {
				Hashtable<String, List<MediaItem>> allItemLists = metadataByHost.get(host);

				if (allItemLists.containsKey("METADATA_KEY_PICTURE")) {
					allItems.addAll(allItemLists.get("METADATA_KEY_PICTURE"));
				}
			}
		}
		
		return allItems;
	}
	
	/**
	 * Works like videosForHost, returning a copy of the audio list.
	 */
	private List<MediaItem> audioForHost(String host) {
		if (host == null || host.length() == 0) {
			host = "localhost";
		}

		List<MediaItem> allItems = new ArrayList<MediaItem>();
		synchronized (metadataByHost) {
			if (metadataByHost.containsKey(host)) {
				Hashtable<String, List<MediaItem>> allItemLists = metadataByHost.get(host);

				if (allItemLists.containsKey("METADATA_KEY_AUDIO")) {
					allItems.addAll(allItemLists.get("METADATA_KEY_AUDIO"));
				}
			}
		}
		
		return allItems;
	}
	
	/**
	 * Rebuilds metadataByHost from scratch. All three category lists are created for each host
	 * whose file reads without error, even when a list is empty.
	 */
	private void loadMetadata() {
		metadataByHost = new Hashtable<String, Hashtable<String, List<MediaItem>>>();
		
		File dataDir = new File(StorageManager.getInstance().getStorageRoot());
		try {
			File[] files = dataDir.listFiles();
			// If listFiles returns null, this loop throws; the outer catch then prints the trace
			// and calls delete on the directory.
			for (File f : files) {
				if (!f.isDirectory() && f.getName().toLowerCase().endsWith(".mdb")) {
					try {
						String host = f.getName().substring(0, f.getName().length() - 4);
						Uri rootUri;
						if (TextUtils.equals("localhost", host)) {
							rootUri = Uri.fromFile(new File("/"));
						} else {
							rootUri = Uri.parse("webdav://" + host + "/");
						}
						
						List<MediaItem> audio = new ArrayList<MediaItem>();
						List<MediaItem> pictures = new ArrayList<MediaItem>();
						List<MediaItem> videos = new ArrayList<MediaItem>();
						Hashtable<String, List<MediaItem>> allItemLists = new Hashtable<String, List<MediaItem>>();
						
						allItemLists.put("METADATA_KEY_PICTURE", pictures);
						allItemLists.put("METADATA_KEY_AUDIO", audio);
						allItemLists.put("METADATA_KEY_VIDEO", videos);
						
						// TODO: - this byte array may be too big ...
						byte[] data = new byte[(int)f.length()];
						FileInputStream fis = new FileInputStream(f);
						try {
							// A single read call fills a buffer sized to the file length, and the
							// records are then parsed from memory.
							fis.read(data);
						} finally {
							fis.close();
						}
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bais);
						
						// Records are prefixed by their type: 1 picture, 2 audio, 4 video, 0 ends the file
						while (dis.available() > 0) {
							// The type tags match those written by saveHost. An unknown nonzero
							// tag still consumes a MediaItem but files it in no list.
							int type = dis.readInt();
							if (type == 0) {
								break;
							}
							// MediaItem reads its own fields from the stream. Its uri is rebuilt
							// from the host root plus the stored path.
							MediaItem item = new MediaItem(dis);
							item.uri = StorageManager.appendPath(rootUri, item.path);
							if (type == 1) {
								pictures.add(item);
							}
							if (type == 2) {
								audio.add(item);
							}
							if (type == 4) {
								videos.add(item);
							}
						}
						
						dis.close();
						bais.close();

						metadataByHost.put(host, allItemLists);
					} catch (Exception e) {
						// Any failure while reading a file deletes that file and skips its host,
						// so the same file is not met again on the next start. Items parsed before
						// the failure are dropped along with it.
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataDir.delete();
		}
	}
	
	/**
	 * A worker starts only when none is marked as running and something is queued. The worker runs
	 * at thread priority 2, below the default of 5.
	 */
	private void startWorker() {
		if (!processing && pendingUris.size() > 0) {
			processing = true;
			ImageCacheWorker worker = new ImageCacheWorker(this);
			worker.setPriority(2);
			worker.start();
		}
	}
	
	public final void enqueueUri(Uri u) {
		synchronized (pendingUris) {
			pendingUris.add(0, u);
		}
		startWorker();
	}

	public final void addListener(UriCallback l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	/**
	 * Writes one host's items to "<root>/<host>.mdb" as records: an int tag (1 picture, 2 audio, 4
	 * video), then the output of MediaItem.write, with a 0 tag at the end. The whole file is built
	 * in memory and written in one call, and I/O failures are printed rather than thrown.
	 */
	public final void saveHost(String host) {
		String f = StorageManager.getInstance().getStorageRoot() + "/" + host + ".mdb";
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			
			List<MediaItem> picturesForHost = picturesForHost(host);
			for (MediaItem mi : picturesForHost) {
				dos.writeInt(1);
				mi.write(dos);
			}
			// This clears only the copy returned by picturesForHost; the cached list is untouched.
			picturesForHost.clear();
			
			List<MediaItem> audioForHost = audioForHost(host);
			for (MediaItem mi : audioForHost) {
				dos.writeInt(2);
				mi.write(dos);
			}
			audioForHost.clear();
			
			List<MediaItem> videosForHost = videosForHost(host);
			for (MediaItem mi : videosForHost) {
				dos.writeInt(4);
				mi.write(dos);
			}
			videosForHost.clear();
			dos.writeInt(0);
			dos.flush();
			
			// Write our data to disk ...
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(baos.toByteArray());
				fos.flush();
			} finally {
				fos.close();
			}
			dos.close();
			baos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void enqueueUris(List<Uri> uris) {
		synchronized (pendingUris) {
			// Walking backwards while inserting at index 0 keeps the batch in its given order,
			// ahead of older entries. For example, [a, b] enqueued onto [x] gives [a, b, x].
			for (int i = uris.size() - 1; i >= 0; i--) {
				pendingUris.add(0,uris.get(i));
			}
		}
		startWorker();
	}

	/**
	 * Returns the cached item for the URI's path, or creates, stores and returns an empty,
	 * unselected item when none exists; either way the item's uri is set to u. Non-media file
	 * types return null and create nothing.
	 */
	public final MediaItem getMetadata(Uri u) {
		String host = u.getHost();
		String path = u.getPath();

		if ("file".equals(u.getScheme().toLowerCase())) {
			host = "localhost";
		}
		
		MediaItem image = null;
		
		synchronized (metadataByHost) {
			FileType ftf = StorageManager.getFileType(path);
			if (ftf == FileType.Audio || ftf == FileType.Picture || ftf == FileType.Video) {
				Hashtable<String, List<MediaItem>> allItemLists;
				if (metadataByHost.containsKey(host)) {
					allItemLists = metadataByHost.get(host);
				} else {
					allItemLists = new Hashtable<String, List<MediaItem>>();
					metadataByHost.put(host, allItemLists);
				}
			
				String key = null;
				if (ftf == FileType.Audio) {
					key = "METADATA_KEY_AUDIO";
				}
				if (ftf == FileType.Video) {
					key = "METADATA_KEY_VIDEO";
				}
				if (ftf == FileType.Picture) {
					key = "METADATA_KEY_PICTURE";
				}
				
				List<MediaItem> itemList;
				if (allItemLists.containsKey(key)) {
					itemList = allItemLists.get(key);
				} else {
					itemList = new ArrayList<MediaItem>();
					allItemLists.put(key, itemList);
				}
				
				for (int i = 0; i < itemList.size(); i++) {
					MediaItem item = itemList.get(i);
					if (TextUtils.equals(path, item.path)) {
						image = item;
						image.uri = u;
						break;
					}
				}
				
				if (image == null) {
					image = new MediaItem();
					image.path = path;
					image.uri = u;
					image.selected = false;
					itemList.add(image);
				}
			}
		}
		
		return image;
	}

	/**
	 * Saves every host key present in the index. The first key is read before the loop but is
	 * saved the same way as the rest.
	 */
	public final void saveAll() {
		if (metadataByHost != null) {
			Enumeration<String> e = metadataByHost.keys();
			String host = e.hasMoreElements() ? e.nextElement() : null;
			String currentHost = null;
			if (host != null) {
				saveHost(host);
			}
			while (e.hasMoreElements()) {
				currentHost = e.nextElement();
				if (currentHost != null) {
					saveHost(currentHost);
				}
			}
		}
	}

	public final void removeListener(UriCallback l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/**
	 * Called by ScanThread when it ends, so a later startScanner runs a new scan.
	 */
	static void onScanFinished(MediaCache library) {
		library.scanning = false;
	}

	/**
	 * Does nothing while a scan is marked as running. scanning stays true until ScanThread calls
	 * onScanFinished.
	 */
	public final void startScanner() {
		if (!scanning) {
			scanning = true;
			scanThread = new ScanThread(this);
			scanThread.start();
		}
	}

	/**
	 * Joins the current WebDAV account's audio, looked up by its getPath value, with the local
	 * audio, remote items first. With no account, only local items are returned.
	 */
	public final List<MediaItem> audioItems() {
		List<MediaItem> audioItems = new ArrayList<MediaItem>();
		
		WebDavAccount serv = StorageManager.getInstance().getCallback();

		if ( serv != null) {
			List<MediaItem> audioItemsHosts = audioForHost(serv.getPath());
			audioItems.addAll(audioItemsHosts);
		}
		
		List<MediaItem> audioItemsLocal = audioForHost(null);
		audioItems.addAll(audioItemsLocal);		
		return audioItems;
	}

        /**
         * Joins the account's videos with the local videos in the same way as audioItems.
         */
        public final List<MediaItem> videoItems() {
                List<MediaItem> videoItems = new ArrayList<MediaItem>();
               
                WebDavAccount serv = StorageManager.getInstance().getCallback();

                if ( serv != null) {
                        List<MediaItem> videoItemsHosts = videosForHost(serv.getPath());
                        videoItems.addAll(videoItemsHosts);
                }
               
                List<MediaItem> videoItemsLocal = videosForHost(null);
                videoItems.addAll(videoItemsLocal);             
                return videoItems;
        }

        /**
         * Joins the account's pictures with the local pictures in the same way as audioItems.
         */
        public final List<MediaItem> pictureItems() {
                List<MediaItem> pictureItems = new ArrayList<MediaItem>();
               
                WebDavAccount serv = StorageManager.getInstance().getCallback();

                if ( serv != null) {
                        List<MediaItem> pictureItemsHosts = picturesForHost(serv.getPath());
                        pictureItems.addAll(pictureItemsHosts);
                }
               
                List<MediaItem> pictureItemsLocal = picturesForHost(null);
                pictureItems.addAll(pictureItemsLocal);                
                return pictureItems;
        }
}
