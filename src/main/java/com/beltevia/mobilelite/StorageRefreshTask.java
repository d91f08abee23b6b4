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
 * Background task that reconciles StorageManager locations with the mounted external storage and
 * with the drives listed by the current WebDAV account. It returns whether anything changed.
 */
final class StorageRefreshTask extends AsyncTask
{

    StorageRefreshTask(MainView mainview)
    {
        super();
        view = mainview;
    }

    protected final Object doInBackground(Object aobj[])
    {
        List alocationUSB = null;
        int i = 0;
        // The offline location is expanded only while external storage reports "mounted";
        // otherwise its root is cleared.
        boolean flag = "mounted".equals(Environment.getExternalStorageState());
        StorageLocation storagelocation = StorageManager.findLocationByType(com.beltevia.mobilelite.storage.StorageType.OFFLINE);
        storagelocation.expanded = flag;
        WebDavAccount storagelocation2;
        StorageLocation storagelocation3;
        if(storagelocation.expanded)
            storagelocation.root = Uri.fromFile(new File(StorageManager.getExternalRoot()));
        else
            storagelocation.root = null;
        // The trailing slash makes the root a folder URI, matching the webdav roots built below.
        if(storagelocation.expanded)
            storagelocation.root = Uri.parse(storagelocation.root.toString() + "/");
        alocationUSB = new ArrayList();
        // With no account, nothing is discovered, so the merge below collapses every expanded
        // non-offline location and removes those typed above USB_1.
        storagelocation2 = StorageManager.getInstance().getCallback();
        if(storagelocation2 != null)
        {
            WebDavClient webdavclient = new WebDavClient();
            Uri uri = Uri.parse(Uri.parse(storagelocation2.getUrl()).toString() + "/");
            List list = new ArrayList();
            // Lists only the top level under the account URL; each entry there becomes one
            // location.
            webdavclient.list(uri, list, false);
            int k = 0;
            for(Iterator iterator = list.iterator(); iterator.hasNext();)
            {
                FileEntry fileentry = (FileEntry)iterator.next();
                // Entries whose name contains neither "usb" nor "sd" keep this type.
                int j = com.beltevia.mobilelite.storage.StorageType.USB_1;
                if(fileentry.name.toLowerCase().contains("usb"))
                {
                    // k counts only "usb" entries, so in listing order the first becomes USB_1,
                    // the second USB_2, and so on.
                    switch(k)
                    {
                    case 0: // '\0'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_1;
                        break;

                    case 1: // '\001'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_2;
                        break;

                    case 2: // '\002'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_3;
                        break;

                    case 3: // '\003'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_4;
                        break;

                    case 4: // '\004'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_5;
                        break;

                    case 5: // '\005'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_6;
                        break;

                    case 6: // '\006'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_7;
                        break;

                    case 7: // '\007'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_8;
                        break;

                    case 8: // '\b'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_9;
                        break;

                    case 9: // '\t'
                        j = com.beltevia.mobilelite.storage.StorageType.USB_10;
                        break;

                    default:
                        // only ten USB drives are supported; further ones are skipped
                        continue;
                    }
                    k++;
                }
                // Checked after the USB numbering, so a name containing both "usb" and "sd"
                // becomes SD_CARD but still uses up a USB number.
                if(fileentry.name.toLowerCase().contains("sd"))
                    j = com.beltevia.mobilelite.storage.StorageType.SD_CARD;
                Uri uri1 = Uri.parse("webdav://" + storagelocation2.getHost() + "/");
                storagelocation3 = new StorageLocation();
                storagelocation3.type = j;
                storagelocation3.root = StorageManager.appendEntry(uri1, fileentry);
                storagelocation3.expanded = true;
                alocationUSB.add(storagelocation3);
            }

        }
        ArrayList arraylist = new ArrayList();
        // Each known location copies its state from the first discovered location of the same
        // type. i becomes 1 whenever expanded or root differs.
        for(Iterator iterator1 = StorageManager.getInstance().locations.iterator(); iterator1.hasNext();)
        {
            StorageLocation storagelocation1 = (StorageLocation)iterator1.next();
            Iterator iterator2 = alocationUSB.iterator();
            boolean flag2 = false;
            while(iterator2.hasNext()) 
            {
                StorageLocation storagelocation11 = (StorageLocation)iterator2.next();
                if(storagelocation11.type == storagelocation1.type)
                {
                    // A null root counts as "", so null and empty roots compare equal.
                    String s2 = "";
                    String s3 = "";
                    if(storagelocation1.root != null)
                        s2 = storagelocation1.root.toString();
                    if(storagelocation11.root != null)
                        s3 = storagelocation11.root.toString();
                    if(storagelocation1.expanded != storagelocation11.expanded || !TextUtils.equals(s2, s3))
                        i = 1;
                    storagelocation1.expanded = storagelocation11.expanded;
                    storagelocation1.root = storagelocation11.root;
                    flag2 = true;
                    break;
                }
            }
            // A location no longer listed is collapsed. OFFLINE is exempt because the mount check
            // above has already set its state.
            if(!flag2 && storagelocation1.expanded && storagelocation1.type != com.beltevia.mobilelite.storage.StorageType.OFFLINE)
            {
                storagelocation1.expanded = false;
                i = 1;
            }
            // Missing types above USB_1 up to USB_10 are removed. USB_1 is only collapsed, so it
            // stays in the list.
            if(!flag2 && storagelocation1.type - 1 > com.beltevia.mobilelite.storage.StorageType.USB_1 - 1 && storagelocation1.type - 1 <= com.beltevia.mobilelite.storage.StorageType.USB_10 - 1)
                arraylist.add(storagelocation1);
        }

        if(arraylist.size() > 0)
        {
            StorageManager.getInstance().locations.removeAll(arraylist);
            i = 1;
        }
        arraylist.clear();
        // Discovered locations whose type is not yet present are collected and appended together
        // after this loop.
        for(Iterator iterator3 = alocationUSB.iterator(); iterator3.hasNext();)
        {
            StorageLocation storagelocation4 = (StorageLocation)iterator3.next();
            Iterator iterator4 = StorageManager.getInstance().locations.iterator();
            boolean flag1 = false;
            while(iterator4.hasNext()) 
            {
                StorageLocation storagelocation12 = (StorageLocation)iterator4.next();
                if(storagelocation12.type == storagelocation4.type)
                {
                    flag1 = true;
                    break;
                }
            }
            if(!flag1)
                arraylist.add(storagelocation4);
        }

        if(arraylist.size() > 0)
        {
            StorageManager.getInstance().locations.addAll(arraylist);
            i = 1;
        }
        // Sorting and relabeling run only when something changed.
        if(i != 0)
        {
            Collections.sort(StorageManager.getInstance().locations);
            int j1 = 1;
            for(Iterator iterator5 = StorageManager.getInstance().locations.iterator(); iterator5.hasNext();)
            {
                StorageLocation storagelocation13 = (StorageLocation)iterator5.next();
                if(storagelocation13.type == com.beltevia.mobilelite.storage.StorageType.OFFLINE)
                    storagelocation13.label = StorageManager.getResourceString(R.string.offline);
                else
                if(storagelocation13.type == com.beltevia.mobilelite.storage.StorageType.SD_CARD)
                    storagelocation13.label = StorageManager.getResourceString(R.string.sd_card);
                else
                if(StorageManager.getInstance().locations.size() == 3)
                {
                    // Used only when the list holds exactly three locations. Otherwise drives are
                    // numbered from 1 by position after sorting, not by type.
                    storagelocation13.label = StorageManager.getResourceString(R.string.usb_drive);
                } else
                {
                    storagelocation13.label = String.format(StorageManager.getResourceString(R.string.usb_drive_n), new Object[] {
                        Integer.valueOf(j1)
                    });
                    j1++;
                }
            }

        }
        // True tells onPostExecute to refresh the tabs.
        return Boolean.valueOf(i != 0);
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        super.onPostExecute(boolean1);
        view.loading = false;
        // The menu is dismissed whether or not anything changed.
        view.dismissMenu();
        if(boolean1.booleanValue())
        {
            List list = StorageManager.getInstance().locations;
            view.refreshTabs();
            view.refreshTabChecks();
            if(view.viewType == MediaCategory.Files)
            {
                LocationEntry locationentry = null;
                if(view.history.size() > 0)
                    locationentry = view.history.get(-1 + view.history.size());
                // With empty history, fall back to USB_1. Open its root if it is expanded and no
                // file explorer is showing; otherwise show its storage view.
                if(locationentry == null)
                {
                    StorageLocation storagelocation = StorageManager.findLocationByType(com.beltevia.mobilelite.storage.StorageType.USB_1);
                    if(storagelocation.expanded)
                    {
                        if(!(view.currentView instanceof FileExplorerView))
                        {
                            LocationEntry locationentry1 = new LocationEntry(storagelocation.type, storagelocation.root);
                            view.history.add(locationentry1);
                            view.openFolder(locationentry1);
                        }
                    } else
                    {
                        view.updateStorageView(storagelocation.type);
                    }
                } else
                {
                    // With history, react only if the location of the last entry has collapsed.
                    StorageLocation storagelocation1 = StorageManager.findLocationByType(locationentry.position);
                    if(!storagelocation1.expanded)
                        view.updateStorageView(storagelocation1.type);
                }
            }
        }
    }

    final MainView view;
}
