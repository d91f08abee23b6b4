/*
 * Callback with one method, onFinished, that takes and returns nothing.
 */
package com.beltevia.mobilelite.file;

public abstract interface FinishedCallback
{
    public abstract void onFinished();
}
