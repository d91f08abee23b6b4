/*
 * Static helpers for listing local and WebDAV folders, measuring sizes, deleting trees and reading
 * free space. Listing fills a list of FileEntry objects that the caller supplies. listUriEntries
 * sends webdav URIs to WebDavClient and every other URI to listDirectory, which in detail mode
 * walks the tree depth-first with full paths. The size, delete and free-space helpers catch errors
 * and print them or report 0 instead of throwing.
 */
package com.beltevia.mobilelite.storage;

import android.annotation.TargetApi;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.ImageButton;

import com.beltevia.mobilelite.listing.WebDavClient;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public final class FileUtils
{
	/**
	 * Sums file lengths through all subfolders; a folder that listFiles cannot read counts as 0.
	 */
	public static long getDirectorySize(File dir)
	{
		long totalSize = 0;
		File[] files = dir.listFiles();
		
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isDirectory())
				{
					totalSize += getDirectorySize(file);
				}
				else
				{
					totalSize += file.length();
				}
			}
		}    	
		return totalSize;		
	}
	/**
	 * Picks the largest unit the size strictly exceeds and shows up to two decimals: 1536 gives
	 * "1.5 KB", while exactly 1024 gives "1024 B".
	 */
	public static String formatSize(long size)
    {
        return size > 1073741824 ? new DecimalFormat("#.##").format(size/(double)1073741824) + " GB" :
            size > 1048576 ? new DecimalFormat("#.##").format(size/(double)1048576) + " MB" :
                size > 1024 ? new DecimalFormat("#.##").format(size/1024.0) + " KB" :
                    size + " B";
    }
	/**
	 * The URI's path is used as a local path for any scheme other than webdav.
	 */
	public static void listUriEntries(Uri uri, List<FileEntry> entries, boolean detail)
	{
	    if (TextUtils.equals(uri.getScheme(), "webdav"))
	    {
	        new WebDavClient().list(uri, entries, detail);
	    }
	    else
	    {            
	        FileUtils.listDirectory(uri.getPath(), entries, detail);
	    }
	}
	/**
	 * StateListDrawable uses the first state that matches, so the pressed state wins over the
	 * enabled one.
	 */
	public static void setButtonImage(ImageButton but, int activeRes, int highlightRes) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, but.getResources().getDrawable(highlightRes));
		states.addState(new int[] {android.R.attr.state_enabled}, but.getResources().getDrawable(activeRes));
		states.addState(new int[] { }, but.getResources().getDrawable(highlightRes));  // nonactive state
		but.setImageDrawable(states);		
	}
	/**
	 * Appends entries for the contents of path. Detail mode stores full paths and recurses
	 * depth-first, adding each folder before its contents. A path that is not a folder, including
	 * a missing one, adds a single entry for itself.
	 */
	public static void listDirectory(String path, List<FileEntry> entries, boolean detail)
	{
		File dir = new File(path);
		File[] files;
		
		if (dir.isDirectory())
		{
			files = dir.listFiles();
		}
		else
		{
			FileEntry entry = new FileEntry();
			entry.isDirectory = dir.isDirectory();
			entry.size = dir.length();
			entry.modified = new Date(dir.lastModified());
			entry.name = dir.getName();
			
			if (detail)
			{
				entry.name = dir.getPath();
			}
			entries.add(entry);
			return;
		}
		
		// listFiles returns null for a folder it cannot read, and then nothing is added.
		if (files != null)
		{
			for (File file : files)
			{
				String name = file.getName();
				if (detail)
				{
					name = file.getPath();
				}
				
				FileEntry entry = new FileEntry();
				entry.isDirectory = file.isDirectory();
				entry.size = file.length();
				entry.modified = new Date(file.lastModified());
				entry.name = name;
				entries.add(entry);
				
				if (detail)
				{
					if (file.isDirectory())
					{
						listDirectory(file.getAbsolutePath(), entries, detail);
					}
				}
			}
		}
	}

	/** Closes c if it is not null, ignoring an error while closing. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean isEmpty(String fileName)
    {
        return fileName == null || fileName.length() == 0;
    }

	/**
	 * Deletes the files, then each subfolder recursively, then the folder itself. If the path
	 * cannot be listed, the loop throws and the outer catch prints the error, so nothing is
	 * deleted.
	 */
	public static void deleteRecursively(String dirName) {
		try {
			File f = new File(dirName);
			File[] subFiles = f.listFiles();
			for (File subFile : subFiles) {
				if (subFile.isFile()) {
					try {
						subFile.delete();
					}
					catch (Exception delex) {
						delex.printStackTrace();
					}
				}
				else {
					deleteRecursively(subFile.getAbsolutePath());
				}
			}
			f.delete();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static long getAvailableSpace(String path) {
        long bytes = 0;
        try {
            StatFs fs = new StatFs(path);
            fs.restat(path);   
            boolean hasNewApis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
            if (hasNewApis) {
	            long nBlocks = fs.getAvailableBlocksLong();
	            long blockSize = fs.getBlockSizeLong();
	            bytes = nBlocks * blockSize;    	            	
            } else {            	
	            long nBlocks = fs.getAvailableBlocks();
	            long blockSize = fs.getBlockSize();
	            bytes = nBlocks * blockSize;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
	}
	
}
