/*
 * Describes one storage root in the location list: its label, its type, its listed entries and
 * whether it is expanded or writable. Sorting orders locations by type.
 */
package com.beltevia.mobilelite.storage;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class StorageLocation implements Comparable
{
	public Uri root;
	public String label;
    public List<FileEntry> entries = new ArrayList<FileEntry>();
    public boolean expanded;
    public int type;
    public boolean writable;
	
    @Override
    public int compareTo(Object another) {
    	StorageLocation other = (StorageLocation)another;
        int thisType = this.type - 1;
        int otherType = other.type - 1;
        if (thisType < otherType) return -1;
        else if (thisType > otherType) return 1;
        else return 0;
    }
}
