/*
 * Background thread that lists media files first from a WebDAV share and then from local external
 * storage, and turns each audio, picture or video file into a MediaItem. For each host it replaces
 * the video, audio and picture lists in the library's metadataByHost table under that table's
 * lock, stamps lastSaved and asks MediaCache to save that host. When both passes are done it calls
 * MediaCache.onScanFinished with the library.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;

import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

final class ScanThread extends Thread {

  final MediaCache library;

  ScanThread(MediaCache library) {
    this.library = library;
  }

  /**
   * Adds an entry for each non-hidden child of uri, directories included. With recurse set, names
   * become paths relative to root and subfolders are walked depth first, so root plus /a/b.jpg
   * gets the name /a/b.jpg.
   */
  private void scanDir(String uri, String root, List<FileEntry> list, boolean recurse) {
    File[] files = new File(uri).listFiles();

    // listFiles gives null when the path is not a directory or cannot be read, and the list is
    // then left as it is.
    if (files != null) {
      for (File file : files) {
        String name = file.getName();
        // Hidden names, such as the app's own cache folder, are left out.
        if (name.startsWith(".")) continue;

        if (recurse) {
          int start = root.length();
          String uriName = file.getPath();
          int end = uriName.length();
          name = uriName.substring(start, end);
        }

        FileEntry entry = new FileEntry();
        entry.isDirectory = file.isDirectory();
        entry.size = file.length();
        entry.modified = new Date(file.lastModified());
        entry.name = name;
        list.add(entry);

        if (recurse) {
          if (file.isDirectory()) {
            name = file.getAbsolutePath();
            scanDir(name, root, list, recurse);
          }
        }
      }
    }
  }

  @Override
  public final void run() {
    List<FileEntry> files = new ArrayList<FileEntry>();

    // First pass lists the WebDAV share, second pass the local storage
    for (int i = 0; i < 2; i++) {
      // One list serves both passes, so it is emptied at the start of each.
      files.clear();

      String host;
      Uri uri;

      if (i > 0) {
        // Local files are filed under the host name localhost.
        host = "localhost";
        String localPath = StorageManager.getExternalRoot();
        uri = Uri.fromFile(new File(localPath));
        scanDir(uri.getPath(), uri.getPath(), files, true);
      } else {
        WebDavAccount account = StorageManager.getInstance().getCallback();
        // Without an account the WebDAV pass is skipped and the local pass still runs.
        if (account == null) continue;
        host = account.getHost();
        uri = Uri.parse("webdav://" + account.getPath() + "/");
        WebDavClient client = new WebDavClient();
        client.restrictToMedia();
        client.list(uri, files, true);
      }

      List<MediaItem> vids = new ArrayList<MediaItem>();
      List<MediaItem> auds = new ArrayList<MediaItem>();
      List<MediaItem> pics = new ArrayList<MediaItem>();

      for (FileEntry entry : files) {
        FileType type = StorageManager.getFileType(entry.name);

        boolean isMedia;
        isMedia =
            type == FileType.Audio |
                type == FileType.Picture |
                type == FileType.Video;

        // Directories are skipped even when their name looks like a media file.
        if (!isMedia || entry.isDirectory) continue;

        // Metadata comes from MediaCache by the entry's URI under the scanned root; the listing's
        // size replaces the cached one, and its date fills in only a missing one.
        MediaItem item = MediaCache.getInstance().getMetadata(StorageManager.appendEntry(uri, entry));

        if (item.size != entry.size) {
          item.size = entry.size;
        }

        if (item.dateModified == null) {
          item.dateModified = entry.modified;
        }

        if (type == FileType.Audio) auds.add(item);
        if (type == FileType.Video) vids.add(item);
        if (type == FileType.Picture) pics.add(item);
      }

      // The lists are put in under the table's lock, so code that takes the same lock sees a
      // host's three lists change together.
      synchronized (library.metadataByHost) {
        Hashtable<String, List<MediaItem>> metadata;
        if (!library.metadataByHost.containsKey(host)) {
          metadata = new Hashtable<String, List<MediaItem>>();
          library.metadataByHost.put(host, metadata);
        } else {
          metadata = library.metadataByHost.get(host);
        }

        // Clearing first removes any other keys this host had.
        metadata.clear();
        metadata.put("METADATA_KEY_VIDEO", vids);
        metadata.put("METADATA_KEY_AUDIO", auds);
        metadata.put("METADATA_KEY_PICTURE", pics);
      }

      // The timestamp and save follow the lock, once the host's lists are in place.
      library.lastSaved.put(host, new Date());
      MediaCache.getInstance().saveHost(host);
    }

    files.clear();
    MediaCache.onScanFinished(library);
  }

}
