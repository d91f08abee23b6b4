/*
 * Directory listing item whose compareTo reads the global sort order from StorageManager on every
 * call. Each mode groups directories and files, then orders by name, size, date or extension; an
 * unknown mode treats all entries as equal.
 */
package com.beltevia.mobilelite.storage;

import java.util.Date;

public class FileEntry implements Comparable
{

    public FileEntry()
    {
    }

    public final int compareTo(Object another)
    {
        FileEntry other = (FileEntry)another;
        // Starting at -1 means every case that assigns nothing puts this entry first, such as a
        // directory against a file under NAME.
        int result = -1;
        int sort = StorageManager.getInstance().sortOrder;
        if(sort == SortOrder.NAME)
        {
            if(isDirectory == other.isDirectory)
                result = name.compareToIgnoreCase(other.name);
            else
            if(!isDirectory)
                result = 1;
        } else
        if(sort == SortOrder.SIZE)
        {
            // Under SIZE, directories go after files and sort by name, while files sort largest
            // first: 10 bytes against 20 gives 1, so the 20-byte file comes first.
            if(isDirectory != other.isDirectory)
            {
                if(isDirectory)
                    result = 1;
            } else
            if(isDirectory)
                return name.compareToIgnoreCase(other.name);
            else
            if(size <= other.size)
                if(size < other.size)
                    result = 1;
                else
                    result = 0;
        } else
        if(sort == SortOrder.DATE)
        {
            // Dates sort oldest first, and entries without a date go last.
            if(modified != null && other.modified != null)
                result = modified.compareTo(other.modified);
            else
            if(modified == null)
                result = other.modified == null ? 0 : 1;
        } else
        if(sort == SortOrder.TYPE)
        {
            if(isDirectory == other.isDirectory)
            {
                if(isDirectory)
                    result = name.compareTo(other.name);
                else
                    result = StorageManager.getExtension(name).toLowerCase().compareTo(StorageManager.getExtension(other.name).toLowerCase());
            } else
            if(isDirectory)
                result = 1;
        } else
        {
            result = 0;
        }
        return result;
    }

    public String name;
    public boolean isDirectory;
    public int type;
    public Date modified;
    public Date accessed;
    public long size;
}
