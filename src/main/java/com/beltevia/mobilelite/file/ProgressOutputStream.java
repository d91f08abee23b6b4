package com.beltevia.mobilelite.file;

import android.os.Message;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts written bytes into both the entity and the job. Posts what=200 whenever job progress
 * grows by more than 0.005.
 */
final class ProgressOutputStream extends FilterOutputStream
{
    final ProgressFileEntity owner;
    private double progress;
    private double lastProgress;
    private OutputStream target;
    private String label;

    public ProgressOutputStream(ProgressFileEntity entity, OutputStream paramOutputStream)
    {
	      super(paramOutputStream);
        owner = entity;
        target = paramOutputStream;
        progress = 0.0;
        lastProgress = 0.0;
        if ((label == null) || (label.length() == 0))
        label = "Transferring";
    }

    @Override
    public final void write(int paramInt)
            throws IOException
    {
        // Single-byte writes pass through FilterOutputStream to the same stream but are not
        // counted.
        super.write(paramInt);
    }

    @Override
    public final void write(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
            throws IOException
    {
        // Writes straight to target, because FilterOutputStream's array write would go through
        // write(int) one byte at a time.
        target.write(paramArrayOfByte, paramInt1, paramInt2);
        owner.bytesWritten = paramInt2 + owner.bytesWritten;
        owner.transfer.copiedBytes = paramInt2 + owner.transfer.copiedBytes;
        if (owner.transfer.totalBytes > 0L){
            progress = ((double) owner.transfer.copiedBytes / owner.transfer.totalBytes);
            // lastProgress starts at 0 for each stream, so the threshold restarts per file while
            // progress stays job-wide.
            if (progress > lastProgress + 0.005D){
                lastProgress = progress;
                owner.owner.activity.currentItem.progress = lastProgress;
                Message localMessage = new Message();
                localMessage.obj = owner.owner.activity.currentItem;
                localMessage.what = 200;
                owner.owner.activity.mainHandler.sendMessage(localMessage);
            }
        }
    }
}
