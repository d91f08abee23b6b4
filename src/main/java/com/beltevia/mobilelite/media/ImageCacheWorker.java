package com.beltevia.mobilelite.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Drains MediaCache.pendingUris. For each picture it fetches the image, over WebDAV if needed, and
 * caches a copy at most 2048 px on its longer side. It then writes a thumbnail and reports the uri
 * with message 4096.
 */
final class ImageCacheWorker extends Thread {
	final MediaCache manager;
	/**
	 * Thumbnail short side in pixels is 100 dp, e.g. 200 at density 2.0.
	 */
	final int thumbnailSize = (int)(100.0 * (StorageManager.getInstance()).density);
	boolean dirReady = true;
	
	ImageCacheWorker(MediaCache manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		// Keep device active.
		StorageManager.setKeepAwake(true);
		
		DefaultHttpClient client = new DefaultHttpClient();
		
		// Both buffers are reused for every image this thread handles.
		byte[] data = new byte[1024 * 16];
		byte[] decodeBuffer = new byte[1024 * 32];
		boolean cleaned = false;
		// A uri stays at the head of the queue while it is handled and is removed afterwards, so
		// the loop ends once the queue is empty.
		while (this.manager.pendingUris.size() > 0) {
			Uri imageUri;
			synchronized (this.manager.pendingUris) {
				// Take the first pending uri; it is removed once it has been handled.
				imageUri = this.manager.pendingUris.get(0);
			}
			
			boolean imageUpdated = false;
			
			String url = imageUri.getScheme();
			
			// Check whether this uri is local file.
			boolean localFile = false;
			if (url.equalsIgnoreCase("file")) {
				localFile = true;
			}

			String cachePath = StorageManager.getInstance().getCachePath(imageUri);
			FileType type = StorageManager.getFileType(cachePath);
			String thumbPath = StorageManager.getInstance().getThumbnailPath(imageUri);
			
	        // Every download is written to one temp name per extension under the storage root.
	        if (type == FileType.Picture) {
	        	// Generate the temp file name for temporary picture.
	        	String tempPath = StorageManager.getInstance().getStorageRoot() + "/widrive_tempPhoto." + StorageManager.getExtension(imageUri.getLastPathSegment());
		    	
		    	// Make sure the path is available.
		        File cacheFile = new File(cachePath);
		        String dirPath = cacheFile.getParent();
		        File dir = new File(dirPath);
		        if (!dir.exists()) {
		        	if (!dir.mkdirs()) {
		        		if (this.dirReady) {
		        			dirReady = false;
		        		}
		        	}
		        }
		    	
		        File thumbFile = new File(thumbPath);
		
		        // Pictures that already have a thumbnail are skipped and not reported.
		        if (!thumbFile.exists()) {
		        	InputStream is = null;
		        	FileOutputStream os = null;
		        	FileInputStream boundsStream = null;
		        	FileInputStream decodeStream = null;
		        	long size = 0;
		        	
		        	try {
		        		
		        		// Pre-check the available space.
		        		long leftSpace = FileUtils.getAvailableSpace(thumbFile.getParent());
		        		// With under 500 MiB free in the thumbnail folder, the cache is cleaned
		        		// first, once a run, so the pictures cached before in this run stay.
		        		if (!cleaned && leftSpace < 1024 * 1024 * 500) {
		        			// Clean cache, and make this picture's folder again.
		        			StorageManager.getInstance().cleanCache();
		        			dir.mkdirs();
		        			cleaned = true;
		        		}
		        		
			            if (imageUri.getScheme().equalsIgnoreCase("webdav")) {
				        	// Download the remote picture to local.
			            	DefaultHttpClient httpClient = client;
			            	WebDavAccount account = StorageManager.getInstance().getCallback();
				        	
				        	HttpGet get = new HttpGet(StorageManager.getInstance().toEncodedString(imageUri));
				        	get.setHeader("Host", imageUri.getHost());
				        	if (!FileUtils.isEmpty(account.getUsername()) && !FileUtils.isEmpty(account.getPassword())) {
				        		String credentials = account.getUsername() + ":" + account.getPassword();
				        		String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				        		get.setHeader("Authorization", auth);
				        	}
				        	
				        	// Check whether the temp file is existed or not.
				        	File tempFile = new File(tempPath);
				        	if (tempFile.exists()) {
				        		tempFile.delete();
				        		tempFile.createNewFile();
				        	}
				        	os = new FileOutputStream(tempFile);
				        	HttpResponse response = httpClient.execute(get);
				        	is = response.getEntity().getContent();
				        	if (response.getStatusLine().getStatusCode() / 100 != 2) {
				        		throw new IOException("HTTP status " + response.getStatusLine().getStatusCode());
				        	}
				        	
				        	long contentLength = response.getEntity().getContentLength();
				        	int read = 0;
				        	// Copies until contentLength bytes arrive or the stream ends, and a
				        	// timeout retries the read. An unknown length (-1) copies until the stream ends.
				        	while (contentLength < 0 || size < contentLength) {
				        		try {
					        		read = is.read(data);
				        		} catch (Exception e) {
				        			if (e instanceof SocketTimeoutException) {
				        				read = 0;
				        				continue;
				        			} else {
				        				throw e;
				        			}
				        		}
				        		if (read < 0) {
				        			break;
				        		}
				        		size += read;
				        		os.write(data, 0, read);
				        	}
	
			                os.flush();
			                os.close();
			                is.close();
		            	}
			            
				        // Check the size of the picture and save as JPEG if it's over 2048, then return the saved picture for generating the thumbnail.
				        Bitmap tempBmp = null;
				        String originPath = localFile ? imageUri.getPath() : tempPath;
				        
				        boundsStream = new FileInputStream(new File(originPath));

				        BitmapFactory.Options options = new BitmapFactory.Options();
				    	// A bounds-only decode reads the size without allocating any pixels.
				    	options.inJustDecodeBounds = true;
				    	BitmapFactory.decodeFileDescriptor(boundsStream.getFD(), null, options);
				    	
			    		boundsStream.close();
			    		
				    	MediaItem item = MediaCache.getInstance().getMetadata(imageUri);
				    	item.width = options.outWidth;
				    	item.height = options.outHeight;
				    	// The downloaded byte count is used only when the item has no size yet;
				    	// for local files it stays 0.
				    	if (item.size == 0) {
				    		item.size = size;
				    	}
				    	
				    	item.selected = true;
				    	
				    	decodeStream = null;
				    	if (options.outHeight > 2048 || options.outWidth > 2048) {
				    		// Resample the bitmap, then save it to the cache.
				    		int ratio = Math.max(options.outHeight, options.outWidth);
				    		// Uses the smallest power of two that brings the longer side to 2048
				    		// or less, with integer division. Example: 5000 px gives 5000, then
				    		// 2500, then 1250, so the sample size is 4.
				    		int sampleSize = 1;
				    		while ((ratio / sampleSize) > 2048) {
				    			sampleSize *= 2;
				    		}
				    		BitmapFactory.Options origin = new BitmapFactory.Options();
				        	origin.inJustDecodeBounds = false;
				        	origin.inSampleSize = sampleSize;
					        origin.inPurgeable = true;
					        origin.inInputShareable = true;
					        origin.inDither = false;
					        origin.inTempStorage = decodeBuffer;
					        
				        	decodeStream = new FileInputStream(new File(originPath));
				        	tempBmp = BitmapFactory.decodeFileDescriptor(decodeStream.getFD(), null, origin);

				        	// Save the resampled picture to cache.
			            	File orgFile = new File(cachePath);
				        	if (orgFile.exists()) {
				        		orgFile.delete();
				        	}
				        	orgFile.createNewFile();
				        	os = new FileOutputStream(orgFile);

				        	// The resampled copy is cached as JPEG at quality 80, whatever the
				        	// source format.
				        	tempBmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
			                os.flush();
			                os.close();
				    	} else {
				    		// Copy local or move temp file to cache if needed.
				        	if (localFile) {
				        		// Copy the local file to the cache.
				        		StorageManager.getInstance().copyFile(originPath, cachePath);
				        	} else {
				        		// It should be renamed to cachePath.
				        		File oldFile = new File(originPath);
				        		File newFile = new File(cachePath);
				        		// Within the limit the bytes reach cachePath unchanged: local
				        		// files are copied and downloads are renamed.
				        		oldFile.renameTo(newFile);
				        	}
				    	}
			        	// tempBmp is null only when no resampling happened; the cached copy is
			        	// decoded instead.
			        	if (tempBmp == null) {
			        		// Close the previous stream for resampling.
			        		if (decodeStream != null) {
			        			decodeStream.close();
			        		}
				        	
				        	// Reload the picture.
				        	options = new BitmapFactory.Options();
				        	options.inJustDecodeBounds = false;
					        options.inPurgeable = true;
					        options.inInputShareable = true;
					        options.inDither = false;
					        options.inTempStorage = decodeBuffer;
			        		File org = new File(cachePath);
				        	decodeStream = new FileInputStream(org);
				        	tempBmp = BitmapFactory.decodeFileDescriptor(decodeStream.getFD(), null, options);
			        	}
				        	
				        // Create the thumbnail.
				        float adjusted = thumbnailSize / (float)Math.min(tempBmp.getHeight(), tempBmp.getWidth());
				        // Scales so the shorter side equals thumbnailSize. Example: 1000x500 with
				        // a size of 200 gives 0.4, which makes 400x200.
				        Bitmap bmpThumb = Bitmap.createScaledBitmap(tempBmp, (int)(tempBmp.getWidth() * adjusted), (int)(tempBmp.getHeight() * adjusted), false);
				
				        FileOutputStream oT = null;
				        File thumb = new File(thumbPath);
				    	if (thumb.exists()) {
			        		thumb.delete();
			        	}
				    	thumb.createNewFile();
				    	oT = new FileOutputStream(thumb);
				
				        // PNG is lossless, so the quality value is ignored.
				        bmpThumb.compress(Bitmap.CompressFormat.PNG, 80, oT);
				
				        oT.flush();
				        oT.close();
				
				        if (!tempBmp.isRecycled()) {
				        	tempBmp.recycle();
				        }
				        
				        if (!bmpThumb.isRecycled()) {
				        	bmpThumb.recycle();
				        }
				        
				        System.gc();
				        
				        if (decodeStream != null) {
				        	decodeStream.close();
				        }
				        
				        imageUpdated = true;
			    	} catch (Exception e) {
			            e.printStackTrace();
			            FileUtils.closeQuietly(os);
			            FileUtils.closeQuietly(is);
			            FileUtils.closeQuietly(boundsStream);
			            FileUtils.closeQuietly(decodeStream);
			    	}
		        }
	        } else if (type == FileType.Video) {
	        	TextUtils.equals("file", imageUri.getScheme());
	        }
	        
	        // Listeners hear only about pictures processed without an exception.
	        if (imageUpdated) {
        		Message message = new Message();
        		message.what = 4096;
        		message.obj = imageUri;

        		this.manager.handler.sendMessage(message);
	        }
	        
	        // Remove the uri after the picture is downloaded and cached.
        	synchronized (this.manager.pendingUris) {
        		// Removal also runs when processing failed, so a failing uri does not block the
        		// queue.
        		this.manager.pendingUris.remove(imageUri);
        	}
		}
		
		this.manager.processing = false;
		
		// Allow device go sleep when idle.
		StorageManager.setKeepAwake(false);
	}

}
