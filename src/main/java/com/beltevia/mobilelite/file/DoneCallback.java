/*
 * Callback with one method, onDone, that takes and returns nothing.
 */
package com.beltevia.mobilelite.file;

public abstract interface DoneCallback
{
    public abstract void onDone();
}
