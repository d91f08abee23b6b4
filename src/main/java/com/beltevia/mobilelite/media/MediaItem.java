/*
 * Holds one media file's metadata, reads and writes it as a fixed binary record, and orders items
 * by the sort mode currently set in StorageManager. The stream constructor must read fields in
 * exactly the order write puts them, or every later field is read from the wrong bytes.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;

import com.beltevia.mobilelite.storage.SortOrder;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class MediaItem implements Comparable {

  public Uri uri;
  public String path;
  public long size;
  public Date dateModified;
  public int width;
  public int height;
  public float rating;
  public boolean selected;

  public String artist;
  public String album;
  public String genre;

  public MediaItem() {}

  /**
   * Reads a record made by write; a stored time of zero or below leaves dateModified null.
   */
  public MediaItem(DataInputStream stream) throws IOException {
    path = stream.readUTF();
    size = stream.readLong();
    long mod = stream.readLong();
    if (mod > 0) dateModified = new Date(mod);
    width = stream.readInt();
    height = stream.readInt();
    rating = stream.readFloat();
    // Any byte other than 1 reads as false.
    selected = (stream.readByte() == 1) ? true : false;

    artist = stream.readUTF();
    album = stream.readUTF();
    genre = stream.readUTF();
  }

  /**
   * Null strings become empty first because writeUTF cannot take null, and this changes the item's
   * own fields.
   */
  public final void write(DataOutputStream stream) throws IOException {
    if (path == null) path = "";
    if (artist == null) artist = "";
    if (album == null) album = "";
    if (genre == null) genre = "";

    stream.writeUTF(path);
    stream.writeLong(size);
    // A missing date is stored as 0, which the stream constructor turns back into null.
    stream.writeLong(dateModified != null ? dateModified.getTime() : 0L);
    stream.writeInt(width);
    stream.writeInt(height);
    stream.writeFloat(rating);
    stream.writeByte(selected ? (byte) 1 : (byte) 0);

    stream.writeUTF(artist);
    stream.writeUTF(album);
    stream.writeUTF(genre);
  }

  @Override
  public final int compareTo(Object another) {
    MediaItem item = (MediaItem)another;
    int result = 0;
    // The sort mode is read from the StorageManager instance on every comparison.
    int sort = StorageManager.getInstance().sortOrder;
    String n1;
    String n2;
    n1 = StorageManager.getFileName(path);
    n2 = StorageManager.getFileName(item.path);

    if (sort == SortOrder.NAME) {
      result = n1.compareTo(n2);
    } else {
      if (sort == SortOrder.SIZE) {
        // Larger files come first: a size of 10 against 5 gives -1.
        if (size > item.size) { result = -1;  }
        else if (size < item.size) { result = 1; }
      }

      if (sort == SortOrder.DATE) {
        if (dateModified != null && item.dateModified != null) {
          result = dateModified.compareTo(item.dateModified);
        } else if (dateModified == null) {
          result = (item.dateModified == null) ? 0 : 1;
        } else {
          result = -1;
        }
        
      } else if (sort == SortOrder.TYPE) {
        // Extensions compare in lower case, so JPG and jpg tie; any other sort mode leaves the
        // result at 0.
        String e1 = StorageManager.getExtension(n1).toLowerCase();
        String e2 = StorageManager.getExtension(n2).toLowerCase();
        result = e1.compareTo(e2);
      }
    }

    return result;
  }
}
