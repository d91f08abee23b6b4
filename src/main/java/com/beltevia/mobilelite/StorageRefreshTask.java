/*
 * Re-reads which storage locations are available on a worker thread, updates the shared location
 * list, then refreshes the main screen on the UI thread. doInBackground sets the OFFLINE location
 * from the external-storage mount state and lists the WebDAV account's root to build candidate USB
 * and SD card locations. It then merges those into StorageManager's locations by type and relabels
 * the list if anything changed. Its Boolean result tells onPostExecute whether to rebuild tabs and
 * possibly reopen or reset the file view on the MainView passed to the constructor.
 */
package com.beltevia.mobilelite;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.beltevia.mobilelite.file.FileExplorerView;
import com.beltevia.mobilelite.file.LocationEntry;
import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Raw AsyncTask: the input params are ignored and the result is a Boolean saying whether the
 * location list changed.
 */
final class StorageRefreshTask extends AsyncTask
{

    StorageRefreshTask(MainView mainView)
    {
        super();
        view = mainView;
    }

    /**
     * Mutates StorageManager's shared locations list in place from the worker thread, in three
     * passes: update known locations, add new types, then sort and relabel.
     */
    protected final Object doInBackground(Object params[])
    {
        List discovered = null;
        int changed = 0;
        // Compares with the literal value of Environment.MEDIA_MOUNTED; any other state leaves
        // OFFLINE collapsed with a null root.
        boolean mounted = "mounted".equals(Environment.getExternalStorageState());
        StorageLocation offline = StorageManager.findLocationByType(com.beltevia.mobilelite.storage.StorageType.OFFLINE);
        offline.expanded = mounted;
        WebDavAccount account;
        StorageLocation created;
        if(offline.expanded)
            offline.root = Uri.fromFile(new File(StorageManager.getExternalRoot()));
        else
            offline.root = null;
        if(offline.expanded)
            offline.root = Uri.parse(offline.root.toString() + "/");
        discovered = new ArrayList();
        // With no account, discovered stays empty, so the later passes collapse or remove the
        // remote locations.
        account = StorageManager.getInstance().getCallback();
        if(account != null)
        {
            WebDavClient client = new WebDavClient();
            Uri uri = Uri.parse(Uri.parse(account.getUrl()).toString() + "/");
            List entries = new ArrayList();
            // Fills entries with the items found under the account URL; each becomes one candidate
            // location.
            client.list(uri, entries, false);
            int usbCount = 0;
            for(Iterator iterator = entries.iterator(); iterator.hasNext();)
            {
                FileEntry entry = (FileEntry)iterator.next();
                // Names containing neither "usb" nor "sd" keep this default and are treated as
                // USB_1.
                int type = com.beltevia.mobilelite.storage.StorageType.USB_1;
                if(entry.name.toLowerCase().contains("usb"))
                {
                    // usbCount counts only "usb" entries, so in listing order the first becomes USB_1,
                    // the second USB_2, and so on.
                    switch(usbCount)
                    {
                    case 0: // '\0'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_1;
                        break;

                    case 1: // '\001'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_2;
                        break;

                    case 2: // '\002'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_3;
                        break;

                    case 3: // '\003'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_4;
                        break;

                    case 4: // '\004'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_5;
                        break;

                    case 5: // '\005'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_6;
                        break;

                    case 6: // '\006'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_7;
                        break;

                    case 7: // '\007'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_8;
                        break;

                    case 8: // '\b'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_9;
                        break;

                    case 9: // '\t'
                        type = com.beltevia.mobilelite.storage.StorageType.USB_10;
                        break;

                    default:
                        // only ten USB drives are supported; further ones are skipped
                        continue;
                    }
                    usbCount++;
                }
                // Checked after the USB branch, so a name containing both substrings ends as
                // SD_CARD while still using up a USB number.
                if(entry.name.toLowerCase().contains("sd"))
                    type = com.beltevia.mobilelite.storage.StorageType.SD_CARD;
                // Roots use the webdav scheme with the account host, with appendEntry joining the
                // entry onto it; remote locations always start expanded.
                Uri hostUri = Uri.parse("webdav://" + account.getHost() + "/");
                created = new StorageLocation();
                created.type = type;
                created.root = StorageManager.appendEntry(hostUri, entry);
                created.expanded = true;
                discovered.add(created);
            }

        }
        ArrayList collected = new ArrayList();
        // Each known location copies its state from the first discovered location of the same
        // type. changed becomes 1 whenever expanded or root differs.
        for(Iterator locationIterator = StorageManager.getInstance().locations.iterator(); locationIterator.hasNext();)
        {
            StorageLocation known = (StorageLocation)locationIterator.next();
            Iterator discoveredIterator = discovered.iterator();
            boolean listed = false;
            while(discoveredIterator.hasNext()) 
            {
                StorageLocation match = (StorageLocation)discoveredIterator.next();
                if(match.type == known.type)
                {
                    // Null roots compare as empty strings, so two null roots count as equal and
                    // leave changed alone.
                    String knownRoot = "";
                    String matchRoot = "";
                    if(known.root != null)
                        knownRoot = known.root.toString();
                    if(match.root != null)
                        matchRoot = match.root.toString();
                    if(known.expanded != match.expanded || !TextUtils.equals(knownRoot, matchRoot))
                        changed = 1;
                    known.expanded = match.expanded;
                    known.root = match.root;
                    listed = true;
                    break;
                }
            }
            // discovered never holds an OFFLINE location, so OFFLINE is exempt here; its expanded
            // flag already came from the mount state.
            if(!listed && known.expanded && known.type != com.beltevia.mobilelite.storage.StorageType.OFFLINE)
            {
                known.expanded = false;
                changed = 1;
            }
            // The subtractions reduce to USB_1 < type <= USB_10, so an unlisted USB_1 stays in the
            // list collapsed while unlisted types above USB_1 up to USB_10 are gathered for
            // removal.
            if(!listed && known.type - 1 > com.beltevia.mobilelite.storage.StorageType.USB_1 - 1 && known.type - 1 <= com.beltevia.mobilelite.storage.StorageType.USB_10 - 1)
                collected.add(known);
        }

        if(collected.size() > 0)
        {
            // Removal waits until the loop ends, because changing the list inside its own iterator
            // loop would throw ConcurrentModificationException.
            StorageManager.getInstance().locations.removeAll(collected);
            changed = 1;
        }
        // collected is reused for discovered locations whose type is not yet in the list; they are
        // likewise added only after iterating.
        collected.clear();
        for(Iterator discoveredIterator = discovered.iterator(); discoveredIterator.hasNext();)
        {
            StorageLocation candidate = (StorageLocation)discoveredIterator.next();
            Iterator locationIterator = StorageManager.getInstance().locations.iterator();
            boolean present = false;
            while(locationIterator.hasNext()) 
            {
                StorageLocation existing = (StorageLocation)locationIterator.next();
                if(existing.type == candidate.type)
                {
                    present = true;
                    break;
                }
            }
            if(!present)
                collected.add(candidate);
        }

        if(collected.size() > 0)
        {
            StorageManager.getInstance().locations.addAll(collected);
            changed = 1;
        }
        if(changed != 0)
        {
            // Sorting uses StorageLocation's natural order, which sets both display order and the
            // numbering below.
            Collections.sort(StorageManager.getInstance().locations);
            int number = 1;
            for(Iterator locationIterator = StorageManager.getInstance().locations.iterator(); locationIterator.hasNext();)
            {
                StorageLocation location = (StorageLocation)locationIterator.next();
                if(location.type == com.beltevia.mobilelite.storage.StorageType.OFFLINE)
                    location.label = StorageManager.getResourceString(R.string.offline);
                else
                if(location.type == com.beltevia.mobilelite.storage.StorageType.SD_CARD)
                    location.label = StorageManager.getResourceString(R.string.sd_card);
                else
                if(StorageManager.getInstance().locations.size() == 3)
                {
                    location.label = StorageManager.getResourceString(R.string.usb_drive);
                } else
                {
                    location.label = String.format(StorageManager.getResourceString(R.string.usb_drive_n), new Object[] {
                        Integer.valueOf(number)
                    });
                    number++;
                }
            }

        }
        return Boolean.valueOf(changed != 0);
    }

    /**
     * Runs on the UI thread; the loading flag and menu are cleared on every result, but views are
     * rebuilt only when the list changed.
     */
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        super.onPostExecute(changed);
        view.loading = false;
        view.dismissMenu();
        if(changed.booleanValue())
        {
            List list = StorageManager.getInstance().locations;
            view.refreshTabs();
            view.refreshTabChecks();
            // Only the Files category reacts further, based on the last history entry if there is
            // one.
            if(view.viewType == MediaCategory.Files)
            {
                LocationEntry last = null;
                if(view.history.size() > 0)
                    last = view.history.get(-1 + view.history.size());
                if(last == null)
                {
                    StorageLocation location = StorageManager.findLocationByType(com.beltevia.mobilelite.storage.StorageType.USB_1);
                    if(location.expanded)
                    {
                        // USB_1 is pushed onto history and opened only when the current view is
                        // not already a FileExplorerView.
                        if(!(view.currentView instanceof FileExplorerView))
                        {
                            LocationEntry entry = new LocationEntry(location.type, location.root);
                            view.history.add(entry);
                            view.openFolder(entry);
                        }
                    } else
                    {
                        // A collapsed USB_1 is passed to updateStorageView by type instead of
                        // being opened.
                        view.updateStorageView(location.type);
                    }
                } else
                {
                    // last.position is used as a storage type, matching how the entry was built
                    // from location.type.
                    StorageLocation location = StorageManager.findLocationByType(last.position);
                    if(!location.expanded)
                        view.updateStorageView(location.type);
                }
            }
        }
    }

    /**
     * MainView given to the constructor; used only in onPostExecute on the UI thread.
     */
    final MainView view;
}
