/*
 * Runs queued transfer jobs on a background thread until the FileOpener's queue is empty. For each
 * job, a first pass checks every URI and sums file sizes into totalBytes. It stops the job when a
 * folder would go inside itself or back where it lives, or when the user declines to overwrite an
 * existing name. A second pass sends each URI down one of four paths by its pair of schemes:
 * download, server-side copy or move, upload, or local copy. Worker and UI share state only
 * through manager fields: opening is the stop flag, busy and paused carry the overwrite answer,
 * and currentItem holds progress.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;

/**
 * Runnable that empties the manager's pending job queue, one job at a time. Each source URI is
 * routed by its scheme and the target's scheme. Progress and state reach the UI only as messages
 * on mainHandler.
 */
final class FileTransferWorker implements Runnable {

   /**
    * Shared FileOpener state: the job queue, the current job, the main-thread handler, the HTTP
    * client and the flags that stop or pause the work.
    */
   final FileOpener manager;
   private DecimalFormat format;

   FileTransferWorker(FileOpener fileOpener) {
      this.manager = fileOpener;
   }

   /**
    * A new Message is built on each call, since one Message object can sit in a handler's queue
    * only once.
    */
   private void notifyProgress() {
      Message message = new Message();
      message.obj = this.manager.currentItem;
      message.what = 200;
      this.manager.mainHandler.sendMessage(message);
   }

   // Deletes the remote folder only when no files are left in it.
   private static void deleteFolderSourceIfDone(Uri uri) {
      WebDavClient client = new WebDavClient();
      ArrayList entries = new ArrayList();
      client.list(uri, entries, true);
      Iterator iterator = entries.iterator();
      // The loop skips folders and ends at the first file without deleting: entries [folder a,
      // folder b] lead to the delete, while [folder a, file x] leave the remote folder in place.
      do {
         if (!iterator.hasNext()) {
            client.delete(uri);
            return;
         }
      }while (((FileEntry)iterator.next()).isDirectory);
   }

   /**
    * Downloads a webdav URI into the local folder target. A trailing "/" marks a folder, which
    * is recreated locally and filled by recursion. Errors are printed and swallowed, so the caller
    * goes on with the next URI.
    */
   private void transferFile(Uri source, Uri target, TransferJob job) {
      WebDavClient client = new WebDavClient();
      try {
         String transferringText = StorageManager.getApp().getResources().getString(R.string.transferring);
         if (transferringText != null) {
            transferringText.length();
         }
         boolean isDirectory = source.getPath().endsWith("/");
         String fileName = StorageManager.getFileName(source.getPath());
         Uri targetUri = StorageManager.buildUri(target, fileName, isDirectory);
         if (isDirectory) {
            File folder = new File(target.getPath() + "/" + fileName);
            // An existing local folder of the same name is removed with all its contents and made
            // again empty, so files from an earlier copy do not mix with the new ones.
            if (folder.exists()) {
               FileUtils.deleteRecursively(targetUri.getPath());
               folder.mkdirs();
            } else {
               folder.mkdirs();
            }
            ArrayList entries = new ArrayList();
            client.list(source, entries, false);
            StorageManager.buildUri(target, fileName, true);
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
               FileEntry entry = (FileEntry) iterator.next();
               // Each child goes into the folder just made: for a source ending in "/",
               // getLastPathSegment gives the folder name without the slash, so target/name/
               // becomes the child's target.
               transferFile(StorageManager.appendEntry(source, entry), StorageManager.buildUri(target, source.getLastPathSegment(), true), job);
            }

            // In a move, each child file deletes its own remote copy once it has fully arrived, so
            // the remote folder is found empty and removed only when all its files came through.
            if (job.mode == TransferMode.MOVE) {
               deleteFolderSourceIfDone(source);
            }
         } else {
            File targetFile = new File(targetUri.getPath());
            // An existing target file is replaced by a new empty one before the download writes
            // into it.
            if (targetFile.exists()) {
               targetFile.delete();
               targetFile.createNewFile();
            }
            File targetFolder = new File(target.getPath());
            if (!targetFolder.exists()) {
               targetFolder.mkdirs();
            }
            notifyProgress();
            StorageManager.getInstance();
            // Free space is measured on the folder that will hold the file, before the request is
            // sent, and is compared below with the length the server reports.
            long freeBytes = StorageManager.getAvailableBytes(new File(targetUri.getPath()).getParent());
            StorageManager.getInstance().getCallback();
            Uri resolvedUri = StorageManager.getInstance().resolveWebdavUri(source);
            HttpGet request = new HttpGet(StorageManager.getInstance().toEncodedString(resolvedUri));
            request.setHeader("Host", resolvedUri.getHost());
            HttpResponse response = this.manager.httpClient.execute(request);
            long contentLength = response.getEntity().getContentLength();
            // A reported length of -1 means none was given, and then this check passes. Example:
            // 10 MB free against 12 MB reported aborts the request, and setting opening also skips
            // the job's remaining URIs.
            if (freeBytes < contentLength) {
               request.abort();
               this.manager.opening = true;
               this.manager.mainHandler.sendEmptyMessage(500);
            } else {
               FileOutputStream outputStream = null;
               byte[] buffer = new byte[16384];
               InputStream inputStream;
               long bytesRead = 0L;
               int i = 0;
               double lastProgress = 0.0D;
               try {
                  outputStream = new FileOutputStream(targetFile);
                  inputStream = response.getEntity().getContent();
                  while (true) {
                     // The stop flag is read before every read, so setting it elsewhere ends the
                     // download after at most one more chunk.
                     if (this.manager.opening){
                        break;
                     }
                     i = inputStream.read(buffer);
                     if (i <= 0){
                        break;
                     }
                     bytesRead += i;
                     job.copiedBytes += i;
                     // Progress covers the whole job, not this file. A message goes out only when
                     // it rises by more than 0.005: with totalBytes 1,000,000, 4,000 copied bytes
                     // give 0.004 and send nothing, while 6,000 give 0.006 and send one.
                     if (job.totalBytes > 0L) {
                        double progress = (double) job.copiedBytes / job.totalBytes;
                        if (progress > lastProgress + 0.005D) {
                           lastProgress = progress;
                           this.manager.currentItem.progress = progress;
                           notifyProgress();
                        }
                     }

                     outputStream.write(buffer, 0, i);
                  }

                  outputStream.flush();
               } catch (Exception e) {
                  // On a read or write error the connection is aborted and the output closed
                  // before the exception is rethrown to the outer catch, which prints it and
                  // returns.
                  request.abort();
                  if (outputStream != null) {
                     outputStream.close();
                  }
                  throw e;
               }
               outputStream.close();
               // After a stop the request is aborted instead of closing the stream, because
               // closing an Apache HttpClient content stream can first read the rest of the body.
               if (manager.opening) {
                  request.abort();
               } else {
                  inputStream.close();
               }
               // One last update so the job's progress includes this file's final bytes, even when
               // the last rise was below the threshold.
               if (job.totalBytes > 0L) {
                  double progress = (double) job.copiedBytes / job.totalBytes;
                  this.manager.currentItem.progress = progress;
                  notifyProgress();
               }
               // The download is complete when it was not stopped, the server answered 2xx and
               // the bytes read equal the reported length (or no length was reported). Only then
               // is the remote source of a move deleted.
               boolean complete = !this.manager.opening && (bytesRead == contentLength || contentLength < 0)
                     && response.getStatusLine().getStatusCode() / 100 == 2;
               if (job.mode == TransferMode.MOVE && complete){
                  client.delete(source);
               }
               if (complete) {
                  return;
               }
               // Drop the partial file when the download was stopped or came up short.
               targetFile.delete();
            }
         }
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Uploads a local file or folder into the webdav folder target. For a folder, the whole tree
    * is listed first. Then the subfolders are created and each file is uploaded by a recursive
    * call.
    */
   private void uploadFile(Uri source, Uri target, TransferJob job) {
      WebDavClient client = new WebDavClient();
      try {
         System.gc();
         String fileName = StorageManager.getFileName(source.getPath());
         boolean isDirectory = source.getPath().endsWith("/");
         Uri targetUri = StorageManager.buildUri(target, fileName, isDirectory);
         notifyProgress();
         if (isDirectory) {
            // The remote folder is created before its contents. collectFiles lists each folder
            // ahead of the files in it, so subfolders are also created before their files.
            client.createDirectory(targetUri);
            ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
            File sourceFolder = new File(source.getPath());
            List<File> files = new ArrayList<File>();
            collectFiles(sourceFolder, files);
            Iterator<File> fileIterator = files.iterator();
            while (fileIterator.hasNext()) {
               File file = fileIterator.next();
               FileEntry entry = new FileEntry();
               entry.isDirectory = file.isDirectory();
               entry.size = file.length();
               entry.modified = new Date(file.lastModified());
               // The name is the path relative to the source folder and starts with a slash: for
               // source /sd/a and file /sd/a/b/c.txt it is "/b/c.txt".
               entry.name = file.getPath().substring(sourceFolder.getPath().length());
               entries.add(entry);
               if (!entry.isDirectory) {
                  file.length();
               }
            }
            Iterator<FileEntry> entryIterator = entries.iterator();
            while (entryIterator.hasNext()) {
               FileEntry entry = entryIterator.next();
               if (entry.isDirectory){
                  client.createDirectory(StorageManager.appendEntry(StorageManager.appendPath(target, fileName), entry));
                  continue;
               }

               Uri sourceUri = StorageManager.appendEntry(source, entry);
               // A file goes to target/fileName/<parent of its relative name>. That folder is
               // created before the recursive call, which then adds the file's own name.
               Uri folderUri = StorageManager.appendPath(target, fileName + "/" + StorageManager.getParentPath(entry.name));
               client.createDirectory(folderUri);
               uploadFile(sourceUri, folderUri, job);
            }
            // In a move, each uploaded file has already been deleted by its recursive call, so
            // after a full success the local tree holds only folders; deleteRecursively removes
            // them and stops at the first file left behind.
            if (job.mode == TransferMode.MOVE) {
               deleteRecursively(new File(source.getPath()));
            }
         } else {
            File sourceFile = new File(source.getPath());
            long fileSize = sourceFile.length();
            // Any remote file of the same name is deleted first, so the upload replaces it.
            client.delete(targetUri);
            Uri resolvedUri = StorageManager.getInstance().resolveWebdavUri(targetUri);
            StorageManager.getInstance().getCallback();
            HttpPut request = new HttpPut(StorageManager.getInstance().toEncodedString(resolvedUri));
            // getPort returns -1 when the URI has no explicit port, so the Host header carries a
            // port only when one was given.
            if (request.getURI().getPort() > 0) {
               request.setHeader("Host", request.getURI().getHost() + ":" + request.getURI().getPort());
            }
            else {
               request.setHeader("Host", request.getURI().getHost());
            }
            // The entity counts the bytes actually sent and updates job progress while the client
            // writes the body.
            ProgressFileEntity entity = new ProgressFileEntity(this, sourceFile, job);
            request.setEntity(entity);
            HttpResponse response = this.manager.httpClient.execute(request);
            // The response body is read out so the shared client's connection is freed for the
            // next request.
            if (response.getEntity() != null) {
               response.getEntity().consumeContent();
            }
            long bytesWritten = entity.bytesWritten;
            // The local source of a move is removed only if at least its starting length was sent
            // and the server answered 2xx.
            if ((job.mode == TransferMode.MOVE) && (fileSize <= bytesWritten)
                  && response.getStatusLine().getStatusCode() / 100 == 2){
               if (!sourceFile.delete())
                  Log.e("FileHandle", "Could not remove file");

            }

            // Progress is set from the job's byte counts; the message below goes out even when
            // totalBytes is zero.
            if (job.totalBytes > 0L) {
               double progress = (double) job.copiedBytes / job.totalBytes;
               this.manager.currentItem.progress = progress;
            }

            notifyProgress();
         }
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Copies or moves a local file or folder into the folder target. A move is a single rename, or
    * a copy followed by removing the source when the rename fails.
    * Nothing happens when target and source have the same path.
    */
   private void copyLocalFile(Uri source, Uri target, TransferJob job) {
      try {
         String fileName = StorageManager.getFileName(source.getPath());
         File src = new File(source.getPath());
         byte[] buffer = new byte[65536];
         notifyProgress();
         boolean isSourceDir = src.isDirectory();
         Uri targetDir;
         if (!(target.getPath().equals(source.getPath()))) {
            targetDir=StorageManager.appendPath(target,fileName);
            // renameTo can fail, for example across file systems, and then a move falls back to
            // copying and deleting the source.
            if (job.mode == TransferMode.MOVE && src.renameTo(new File(targetDir.getPath()))) {
               notifyProgress();
               return;
            } else {
               List<File> files = new ArrayList<File>();
               // The source itself goes first, so for a folder its top folder is created before
               // anything inside it.
               files.add(src);
               if (isSourceDir) {
                  collectFiles(src, files);
               }
               // totalFileSize only decides below whether progress is reported; the ratio itself
               // divides by the job's totalBytes from run.
               long totalFileSize = 0L;
               Iterator<File> iterator = files.iterator();
               File srcFile, tarFile;
               FileInputStream fis;
               FileOutputStream fos;
               int n = 0;
               while (iterator.hasNext()) {
                  srcFile = iterator.next();
                  if (!srcFile.isDirectory()) {
                     totalFileSize += srcFile.length();
                  }
               }
               iterator = files.iterator();
               while (iterator.hasNext()) {
                  srcFile = iterator.next();
                  String path=srcFile.getPath();
                  // Cutting off the parent's path keeps the source's own name: source /sd/a and
                  // file /sd/a/b.txt give "/a/b.txt", which is copied to target/a/b.txt.
                  path=path.substring(src.getParent().length());
                  Uri targetFile = StorageManager.appendPath(target, path);
                  tarFile = new File(targetFile.getPath());

                  if (srcFile.isDirectory()) {
                     tarFile.mkdirs();
                     continue;
                  }
                  tarFile.createNewFile();
                  src.length();
                  fis = new FileInputStream(srcFile);
                  fos = null;
                  try {
                     fos = new FileOutputStream(tarFile);
                     double lastProgress = 0.0D;
                     while ((n = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, n);
                        job.copiedBytes += n;
                        if (totalFileSize > 0L) {
                           double progress = (double) job.copiedBytes / job.totalBytes;
                           if (progress > lastProgress + 0.005D) {
                              lastProgress = progress;
                              this.manager.currentItem.progress = progress;
                              notifyProgress();
                           }
                        }
                     }
                     fos.flush();
                  } finally {
                     if (fos != null) {
                        fos.close();
                     }
                     fis.close();
                  }
               }
               // A move whose rename did not succeed ends by removing the copied source.
               if (job.mode == TransferMode.MOVE) {
                  if (isSourceDir)
                     FileUtils.deleteRecursively(source.getPath());
                  else
                     src.delete();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Adds every entry under folder, depth first, each folder before its contents. Callers pass
    * only folders.
    */
   private void collectFiles(File folder, List<File> files) {
      // listFiles returns null for a path that is not a folder, which is why only folders may be
      // passed.
      File[] children = folder.listFiles();
      int i = children.length;
      for (int j = 0; j < i; ++j) {
         File child = children[j];
         files.add(child);
         if (child.isDirectory())
            collectFiles(child, files);
      }
   }

   // Removes a tree of empty folders; gives up as soon as a file is found.
   private boolean deleteRecursively(File folder) {
      File[] children = folder.listFiles();
      // A null listing, for a path that is not a folder or cannot be read, counts as success and
      // deletes nothing.
      if (children != null) {
         int i = children.length;
         for (int j = 0; j < i; ++j) {
            File child = children[j];
            // Subfolders removed before the first file is met stay removed, and the false result
            // is passed up through every parent.
            if ((!child.isDirectory()) || (!deleteRecursively(child))) {
               return false;
            }
         }
         return folder.delete();
      }
      return true;
   }

   // Asks the UI whether an existing item may be overwritten and waits for the answer.
   private void waitForConfirmation(Uri uri)
           throws InterruptedException {
      // busy stays false unless the UI agrees to overwrite. The UI must clear paused to end the
      // wait, and the flag is polled every 500 ms.
      this.manager.busy = false;
      this.manager.paused = true;
      Message message = new Message();
      message.what = 700;
      message.obj = uri;
      this.manager.mainHandler.sendMessage(message);
      while (this.manager.paused)
         Thread.sleep(500L);
   }

   @Override
   public final void run() {
      this.format = new DecimalFormat("#.##");
      // Message 300 is sent once before the first job, and 400 once after the queue is empty.
      this.manager.mainHandler.sendEmptyMessage(300);
      StorageManager.setKeepAwake(true);
      // A job leaves the queue only when it ends, so the head of the queue is the next job to run.
      while(this.manager.pendingItems.size()>0) {
         // The stop flag is cleared per job, so a stop ends only the current job.
         this.manager.opening = false;
         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
         FileOpener.hasPendingItems = false;
         TransferJob job = this.manager.pendingItems.get(0);
         this.manager.currentItem = job;
         job.state = TransferState.RUNNING;
         List<FileEntry> entries = new ArrayList<FileEntry>();
         List<FileEntry> existing = new ArrayList<FileEntry>();
         new WebDavClient();
         this.manager.currentItem.totalBytes = 0L;
         this.manager.currentItem.progress = 0.0D;
         this.manager.currentItem.copiedBytes = 0L;
         // job.source serves as the destination folder here; its entries are listed once for the
         // name check below.
         FileUtils.listUriEntries(job.source, existing, false);
         Iterator uriIterator= job.getUris().iterator();
         while(uriIterator.hasNext()) {
            Uri uri = (Uri)uriIterator.next();
            if(this.manager.opening)
               break;
            // A folder may not go into itself or into the folder it already lives in.
            if(TextUtils.equals(uri.getScheme(),job.source.getScheme())){
               // Example: moving /sd/a into /sd/a/b tests "/sd/a/b/" against "/sd/a/" and stops
               // the job. Moving it into /sd/ab tests "/sd/ab/", which does not match, so the
               // added slash keeps similar names apart.
               if((job.source.getPath() + "/").startsWith(uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/"))
               {
                  this.manager.opening=true;
                  break;
               }
               if((uri.getPath().startsWith(job.source.getPath())) && (job.source.getPath().startsWith(StorageManager.getParentPath(uri.getPath())))) {
                  this.manager.opening=true;
                  break;
               }
            }
            boolean isExists=false;
            Iterator existIterator= existing.iterator();

            while(existIterator.hasNext()) {
               FileEntry entry=(FileEntry)existIterator.next();

               String filename=StorageManager.getFileName(uri.getPath());
               // Names are compared exactly with the destination's existing entries, and a match
               // pauses for the user's answer.
               if(TextUtils.equals(entry.name,filename)){
                  isExists=true;
                  break;
               }
            }
            if(isExists){
               try {
                  waitForConfirmation(uri);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
               // A refusal sets the stop flag; because this pass runs before any transfer, nothing
               // of the job has been copied or moved yet.
               if (!this.manager.busy) {
                  this.manager.opening=true;
                  break;
               }
            }
            // Only file sizes are added; totalBytes is the denominator of every progress ratio in
            // the job.
            entries.clear();
            FileUtils.listUriEntries(uri, entries, true);
            Iterator entryIterator = entries.iterator();
            while (true) {
               if (entryIterator.hasNext()) {
                  FileEntry entry = (FileEntry) entryIterator.next();
                  if (entry.isDirectory)
                     continue;
                  this.manager.currentItem.totalBytes += entry.size;
                  continue;
               }
               break;
            }
         }
         Iterator transferIterator = job.getUris().iterator();
         while (transferIterator.hasNext()) {
            Uri uri = (Uri)transferIterator.next();
            // Checked between URIs, so a stop from the first pass, from a space shortage or from
            // the UI skips all remaining URIs.
            if (this.manager.opening)
               break;
            if ((uri.getScheme().equalsIgnoreCase("webdav")) && (job.source.getScheme().equalsIgnoreCase("file"))) {
               transferFile(uri, job.source, job);
            }

            if ((uri.getScheme().equalsIgnoreCase("webdav")) && (job.source.getScheme().equalsIgnoreCase("webdav"))) {
               // The updateTask thread is started only while tempReady is false, which this sets.
               if (!this.manager.tempReady) {
                  this.manager.tempReady = true;
                  new Thread(this.manager.updateTask).start();
               }
               Uri dstUri = job.source;

               WebDavClient client = new WebDavClient();
               try {
                  boolean isDirectory = uri.getPath().endsWith("/");
                  dstUri = StorageManager.buildUri(dstUri, StorageManager.getFileName(uri.getPath()), isDirectory);
                  // pendingUri holds the destination only while the server-side copy or move runs,
                  // and is cleared whether it succeeds or throws.
                  this.manager.pendingUri = dstUri;
                  notifyProgress();
                  if (job.mode == TransferMode.COPY) {

                     client.copy(uri, dstUri);
                  } else {

                     client.move(uri, dstUri);
                  }
                  notifyProgress();

                  this.manager.pendingUri = null;

               } catch (Exception e) {
                  this.manager.pendingUri = null;
                  e.printStackTrace();
               }
            }
            if ((uri.getScheme().equalsIgnoreCase("file")) && (job.source.getScheme().equalsIgnoreCase("webdav")))
               uploadFile(uri, job.source, job);
            if ((uri.getScheme().equalsIgnoreCase("file")) && (job.source.getScheme().equalsIgnoreCase("file"))) {
               copyLocalFile(uri, job.source, job);
            }
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            // A move sends a 600 message carrying the source's parent folder and then one carrying
            // the destination; a copy sends only the second.
            if (job.mode == TransferMode.MOVE) {
               Uri parentPathUri=Uri.parse(StorageManager.getParentPath(uri.toString()));
               Message message = new Message();
               message.what = 600;
               message.obj = parentPathUri;
               this.manager.mainHandler.sendMessage(message);
            }

            Uri targetUri = job.source;
            Message message = new Message();
            message.what = 600;
            message.obj = targetUri;
            this.manager.mainHandler.sendMessage(message);
         }
         // The job is marked finished even when it was stopped early.
         job.state = TransferState.FINISHED;
         // Settings are synced through RouterController after each job with a webdav destination.
         if (job.source.getScheme().equalsIgnoreCase("webdav")) {
            StorageManager.getInstance().getCallback();
            RouterController.getInstance().syncSettings();
         }
         // Removal locks the queue, as the restart check at the end does.
         synchronized (this.manager.pendingItems) {
            this.manager.pendingItems.remove(job);
         }
         this.manager.mainHandler.sendEmptyMessage(100);
      }
      StorageManager.setKeepAwake(false);
      this.manager.mainHandler.sendEmptyMessage(400);
      Log.d("FileHandle", "Transferring finished.");
      // The flag is cleared under the queue's lock, and a job queued meanwhile starts a loader here.
      synchronized (this.manager.pendingItems) {
         FileOpener.loaderRunning = false;
         if (this.manager.pendingItems.size() > 0) {
            FileOpener.loaderRunning = true;
            new Thread(this).start();
         }
      }
   }
}
