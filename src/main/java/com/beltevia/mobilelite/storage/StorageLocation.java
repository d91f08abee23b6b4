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
	
    /**
     * Orders by type ascending; subtracting 1 from both sides leaves the order unchanged. A
     * non-StorageLocation argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object loc2) {
    	StorageLocation l1 = this;
    	StorageLocation l2 = (StorageLocation)loc2;
        int i1 = l1.type - 1;
        int i2 = l2.type - 1;
        if (i1 < i2) return -1;
        else if (i1 > i2) return 1;
        else return 0;
    }
}
