/*
 * Output stream wrapper that forwards array writes to the HTTP stream and turns them into job
 * progress. Each write of count bytes adds count to the entity's bytesWritten and to the job's
 * copiedBytes. When totalBytes is known, it sends a what 200 message with the current job once the
 * ratio rises more than 0.005 past the last one sent.
 */
package com.beltevia.mobilelite.file;

import android.os.Message;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ProgressOutputStream extends FilterOutputStream
{
    final ProgressFileEntity owner;
    private double progress;
    private double lastProgress;
    private OutputStream target;
    private String label;

    public ProgressOutputStream(ProgressFileEntity entity, OutputStream outStream)
    {
	      super(outStream);
        owner = entity;
        target = outStream;
        progress = 0.0;
        lastProgress = 0.0;
        if ((label == null) || (label.length() == 0))
        label = "Transferring";
    }

    @Override
    public final void write(int oneByte)
            throws IOException
    {
        // Single-byte writes go through FilterOutputStream to the wrapped stream and are not
        // counted.
        super.write(oneByte);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count)
            throws IOException
    {
        // The whole chunk is written at once, instead of FilterOutputStream's default of one call
        // per byte.
        target.write(buffer, offset, count);
        owner.bytesWritten = count + owner.bytesWritten;
        owner.transfer.copiedBytes = count + owner.transfer.copiedBytes;
        // Example: with totalBytes 2,000,000, copiedBytes 12,000 gives 0.006, above 0 + 0.005, so
        // a message goes out and 0.006 becomes the new mark.
        if (owner.transfer.totalBytes > 0L){
            progress = ((double) owner.transfer.copiedBytes / owner.transfer.totalBytes);
            if (progress > lastProgress + 0.005D){
                lastProgress = progress;
                owner.owner.manager.currentItem.progress = lastProgress;
                Message message = new Message();
                message.obj = owner.owner.manager.currentItem;
                message.what = 200;
                owner.owner.manager.mainHandler.sendMessage(message);
            }
        }
    }
}
