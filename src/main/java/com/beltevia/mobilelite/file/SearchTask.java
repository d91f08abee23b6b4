/*
 * Runs file-name searches off the main thread for SearchActivity. searchFiles drains
 * activity.searchTasks and keeps only the newest queued query. It then picks or builds the
 * candidate list for that query's scope: the current folder, that folder's storage root, or every
 * expanded location. Only names containing every word of the query are kept. Scanned lists are
 * cached on the activity as fileItems, selectionItems and sourceItems, so a later query in the
 * same scope skips the scan. onPostExecute appends the matches to activity.results on the main
 * thread and refreshes the list unless the activity is destroyed.
 */
package com.beltevia.mobilelite.file;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.media.MediaItem;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.StorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class SearchTask extends AsyncTask<Object, Object, Object> {
    final SearchActivity activity;

    private SearchTask(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    SearchTask(SearchActivity searchActivity, byte unused) {
        this(searchActivity);
    }

    /**
     * Returns the matches of the last query processed; anything thrown during scanning or matching
     * ends the loop and returns what that pass had matched so far.
     */
    private List<Object> searchFiles() {
        final List<Object> files = new ArrayList<Object>();
        final List<Object> queryResults = new ArrayList<Object>();
        String scheme = null;
        if (activity.folderUri != null) {
            scheme = activity.folderUri.getScheme();
        }
        // Media lists are fetched from MediaCache by category only while mediaItems is null; for a
        // category other than Photo, Video or Audio, the empty list created here is kept.
        if (activity.viewState != MediaCategory.Files && activity.mediaItems == null) {
            activity.mediaItems = new ArrayList<MediaItem>();
          switch (activity.viewState) {
            case Photo:
              activity.mediaItems = MediaCache.getInstance().pictureItems();
               break;
            case Video:
              activity.mediaItems = MediaCache.getInstance().videoItems();
              break;
            case Audio:
              activity.mediaItems = MediaCache.getInstance().audioItems();
              break;
            default:
              break;
          }
        }
        try {
            // Queries added while a pass runs trigger another pass, and each pass clears both
            // lists, so only the newest query's matches are returned.
            while (activity.searchTasks.size() > 0) {
              files.clear();
              queryResults.clear();
                SearchQuery info = null;
              // Takes the last queued query and drops the older ones under the list's lock, so
              // several queued queries cost only one pass.
              synchronized (activity.searchTasks) {
                  info = activity.searchTasks.get(activity.searchTasks.size() - 1);
                  activity.searchTasks.clear();
              }
                boolean hasScanned = false;
                // kind selects the scope: 0 is the current folder, 1 the storage root holding it,
                // and 2 all expanded locations; a cached list for that scope is reused as is.
                if (info.kind == 0 && activity.fileItems != null) {
                  files.addAll(activity.fileItems);
                    hasScanned = true;
                }
                if (info.kind == 1 && activity.selectionItems != null) {
                    files.addAll(activity.selectionItems);
                    hasScanned = true;
                }
                if (info.kind == 2 && activity.sourceItems != null) {
                    files.addAll(activity.sourceItems);
                    hasScanned = true;
                }
                if (!hasScanned) {
                    // The location found for the current folder supplies the root for kind 1 and
                    // decides whether entry names are rewritten for non-local storage.
                    final StorageLocation l = StorageManager.findLocationForUri(activity.folderUri);
                    if (info.kind == 0) {
                        if (activity.viewState == MediaCategory.Files) {
                            final List<FileEntry> scan = new ArrayList<FileEntry>();
                            // WebDAV folders are listed through fileScanner; anything else is
                            // walked on the file system by collectFiles, and both walks are
                            // recursive.
                            if (TextUtils.equals("webdav", scheme)) {
                                activity.fileScanner.list(activity.folderUri, scan,
                                        true);
                            } else {
                                collectFiles(activity.folderUri.getPath(), scan, true);
                            }
                            for (final FileEntry entry : scan) {
                                // For non-local storage, the entry's name is replaced by the path
                                // of the folder URI joined with the entry.
                                if (l.type != StorageType.Local) {
                                    entry.name = StorageManager
                                            .appendEntry(activity.folderUri, entry)
                                            .getPath();
                                }
                                files.add(entry);
                            }
                        }
                        // Outside Files mode nothing is scanned, so the cache is set to an empty
                        // list.
                        activity.fileItems = new ArrayList<Object>();
                        activity.fileItems.addAll(files);
                    }
                    if (info.kind == 1) {
                        if (activity.viewState == MediaCategory.Files) {
                            final List<FileEntry> scan = new ArrayList<FileEntry>();
                            if (TextUtils.equals("webdav", scheme)) {
                                activity.fileScanner.list(l.root, scan,
                                        true);
                            } else {
                                collectFiles(l.root.getPath(), scan, true);
                            }
                            for (final FileEntry entry : scan) {
                                if (l.type != StorageType.Local) {
                                    entry.name = StorageManager
                                            .appendEntry(l.root, entry)
                                            .getPath();
                                }
                                files.add(entry);
                            }
                        }
                        activity.selectionItems = new ArrayList<Object>();
                        activity.selectionItems.addAll(files);
                    }
                    // The cached lists share these entry objects, so the type set here is visible
                    // in the cache too. For kind 2, files is still empty at this point, and types
                    // are set per location below.
                    if (activity.viewState == MediaCategory.Files) {
                        for (final Object item : files) {
                            ((FileEntry) item).type = l.type;
                        }
                    }
                    if (info.kind == 2) {
                        activity.sourceItems = new ArrayList<Object>();
                        // Each expanded location is scanned in turn and its results appended to
                        // sourceItems; the destroyed flag stops the walk between locations and
                        // between entries.
                        for (final StorageLocation loc : StorageManager.getInstance().locations) {
                            if (activity.destroyed) {
                                break;
                            }
                            files.clear();
                            if (loc.expanded) {
                                if (activity.viewState == MediaCategory.Files) {
                                    final List<FileEntry> scan = new ArrayList<FileEntry>();
                                    if (TextUtils.equals("webdav", loc.root.getScheme())) {
                                        activity.fileScanner.list(loc.root,
                                                scan, true);
                                    } else {
                                        collectFiles(loc.root.getPath(), scan, true);
                                    }
                                    for (final FileEntry entry : scan) {
                                        if (activity.destroyed) {
                                            break;
                                        }
                                        if (loc.type != StorageType.Local) {
                                            entry.name = StorageManager
                                                    .appendEntry(loc.root, entry).getPath();
                                        }
                                        entry.type = loc.type;
                                        files.add(entry);
                                    }
                                } else if (activity.sourceItems.isEmpty()) {
                                    for (final MediaItem item : activity.mediaItems) {
                                        if (activity.destroyed) {
                                            break;
                                        }
                                        files.add(item);
                                    }
                                }
                                activity.sourceItems.addAll(files);
                            }
                        }
                        files.clear();
                        files.addAll(activity.sourceItems);
                    }
                }
                // The query is split on single spaces, so repeated spaces yield empty words, which
                // the match loop skips.
                final String[] parts = info.query.split(" ");
                for (final Object item : files) {
                    if (activity.destroyed) {
                        break;
                    }
                    String name = "";
                    if (activity.viewState == MediaCategory.Files) {
                        name = StorageManager.getFileName(((FileEntry) item).name)
                                .toLowerCase();
                    } else {
                        name = StorageManager.getFileName(((MediaItem) item).path)
                                .toLowerCase();
                    }
                    // A name matches only if it contains every non-empty word, ignoring case: "cat
                    // jpg" matches cat_photo.jpg but "cat png" does not. A query with no non-empty
                    // word leaves found false, so nothing matches.
                    boolean found = false;
                    for (final String part: parts) {
                        if (!TextUtils.isEmpty(part)) {
                            if (name.contains(part.toLowerCase())) {
                                found = true;
                            } else {
                                found = false;
                                break;
                            }
                        }
                    }
                    if (found) {
                        queryResults.add(item);
                    }
                }
            }
        } catch (final Exception e) {
            // stop searching; the matches collected so far are returned
        }
        return queryResults;
    }

    /**
     * Appends entries for dir to collected. For a directory, each child is added; with recurse
     * set, children are named by full path and each subdirectory is walked depth-first right after
     * its own entry. Without recurse only bare names are used and no descent happens. A path that
     * is not a directory yields one entry for itself, and per java.io.File a missing path gives
     * size 0 and time 0.
     */
    private void collectFiles(String dir, List<FileEntry> collected,
            boolean recurse) {
        final File path = new File(dir);
        if (path.isDirectory()) {
            final File[] files = path.listFiles();
            // listFiles returns null when the directory cannot be listed; such a directory adds
            // nothing.
            if (files != null) {
                for (final File f : files) {
                    // Returning here keeps the entries gathered so far in collected.
                    if (activity.destroyed) {
                        return;
                    }
                    String fp = f.getName();
                    if (recurse) {
                        fp = f.getPath();
                    }
                    final FileEntry entry = new FileEntry();
                    entry.isDirectory = f.isDirectory();
                    entry.size = f.length();
                    entry.modified = new Date(f.lastModified());
                    entry.name = fp;
                    collected.add(entry);
                    if (recurse && f.isDirectory()) {
                        collectFiles(f.getAbsolutePath(), collected, recurse);
                    }
                }
            }
        } else {
            final FileEntry entry = new FileEntry();
            entry.isDirectory = path.isDirectory();
            entry.size = path.length();
            entry.modified = new Date(path.lastModified());
            entry.name = path.getName();
            if (recurse) {
                entry.name = path.getPath();
            }
            collected.add(entry);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return searchFiles();
    }

    /**
     * stopSearching runs first. Matches are appended to whatever activity.results already holds,
     * and views are only touched while the activity is alive.
     */
    @Override
    protected final void onPostExecute(Object results) {
        super.onPostExecute(results);
        SearchActivity.stopSearching(activity);
        final List<Object> files = (List<Object>) results;
        if (files != null) {
            activity.results.addAll(files);
        }
        if (!activity.destroyed) {
            activity.statusLabel.setVisibility(View.GONE);
            activity.resultAdapter.notifyDataSetChanged();
        }
    }
}
