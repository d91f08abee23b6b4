/*
 * FileEntity that uploads a file as application/octet-stream while counting what is sent. writeTo
 * wraps the client's output stream in a ProgressOutputStream, which adds each chunk to
 * bytesWritten and the job's copiedBytes. uploadFile reads bytesWritten afterwards to decide
 * whether a moved source may be deleted.
 */
package com.beltevia.mobilelite.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

final class ProgressFileEntity extends FileEntity
{
    final FileTransferWorker owner;
    public long totalLength;
    TransferJob transfer;
    public long bytesWritten = 0L;
    private String fileName;
    private OutputStream outputStream;
    private ProgressOutputStream progressStream;

    public ProgressFileEntity(FileTransferWorker worker, File sourceFile, TransferJob transferJob)
    {
	      super(sourceFile, "application/octet-stream");
        owner = worker;
        totalLength = sourceFile.length();
        transfer = transferJob;
        fileName = sourceFile.getName();
    }

    @Override
    public final void writeTo(OutputStream outStream) throws IOException {

        // A new wrapper is made only when a different stream is passed, so writes to the same
        // stream keep one wrapper.
        if ((outputStream == null) || (outputStream != outStream)){
            outputStream = outStream;
            progressStream = new ProgressOutputStream(this, outStream);
        }
        super.writeTo(progressStream);
    }
}
