/*
 * Kinds of file that StorageManager.getFileType picks from a name's extension.
 */
package com.beltevia.mobilelite.storage;

public enum FileType
{
    Unknown, Subtitle, Audio, Audio_Ex, Video, Video_Ex, Picture, Picture_Ex, PDF, Word, Excel, PowerPoint, Keynotes, Pages, Numbers, Text, Html, Zip, Apk
}
