package com.beltevia.mobilelite.storage;

import java.util.Date;

/**
 * The order depends on StorageManager's global sortOrder at call time. Changing it during a sort
 * gives an inconsistent order.
 */
public class FileEntry implements Comparable
{

    public FileEntry()
    {
    }

    public final int compareTo(Object obj)
    {
        FileEntry fileentry = (FileEntry)obj;
        int i = -1;
        int j = StorageManager.getInstance().sortOrder;
        // NAME: directories before files, then case-insensitive name.
        if(j == SortOrder.NAME)
        {
            if(isDirectory == fileentry.isDirectory)
                i = name.compareToIgnoreCase(fileentry.name);
            else
            if(!isDirectory)
                i = 1;
        } else
        if(j == SortOrder.SIZE)
        {
            // SIZE: files before directories, and files by descending size, e.g. 20 sorts before
            // 10.
            if(isDirectory != fileentry.isDirectory)
            {
                if(isDirectory)
                    i = 1;
            } else
            if(isDirectory)
                return name.compareToIgnoreCase(fileentry.name);
            else
            if(size <= fileentry.size)
                if(size < fileentry.size)
                    i = 1;
                else
                    i = 0;
        } else
        if(j == SortOrder.DATE)
        {
            // DATE: ascending, with undated entries after dated ones. Directories are not grouped.
            if(modified != null && fileentry.modified != null)
                i = modified.compareTo(fileentry.modified);
            else
            if(modified == null)
                i = fileentry.modified == null ? 0 : 1;
        } else
        if(j == SortOrder.TYPE)
        {
            // TYPE: files before directories. Files sort by lowercased extension, directories by
            // case-sensitive name.
            if(isDirectory == fileentry.isDirectory)
            {
                if(isDirectory)
                    i = name.compareTo(fileentry.name);
                else
                    i = StorageManager.getExtension(name).toLowerCase().compareTo(StorageManager.getExtension(fileentry.name).toLowerCase());
            } else
            if(isDirectory)
                i = 1;
        } else
        {
            i = 0;
        }
        return i;
    }

    public String name;
    public boolean isDirectory;
    public int type;
    public Date modified;
    public Date accessed;
    public long size;
}
