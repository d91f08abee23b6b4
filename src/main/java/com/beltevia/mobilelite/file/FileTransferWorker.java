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
 * Runnable that empties the activity's pending job queue, one job at a time. Each source URI is
 * routed by its scheme and the target's scheme. Progress and state reach the UI only as messages
 * on mainHandler.
 */
final class FileTransferWorker implements Runnable {

   final FileOpener activity;
   private DecimalFormat format;

   FileTransferWorker(FileOpener fileOpener) {
      this.activity = fileOpener;
   }

   /**
    * Every progress update in this class is sent as what=200 with the current job as obj.
    */
   private void notifyProgress() {
      Message message = new Message();
      message.obj = this.activity.currentItem;
      message.what = 200;
      this.activity.mainHandler.sendMessage(message);
   }

   // Deletes the remote folder only when no files are left in it.
   private static void deleteFolderSourceIfDone(Uri uri) {
      WebDavClient localWebDavClient = new WebDavClient();
      ArrayList localArrayList = new ArrayList();
      localWebDavClient.list(uri, localArrayList, true);
      Iterator localIterator = localArrayList.iterator();
      // The first entry that is not a folder ends the loop without deleting. An empty listing, or
      // one holding only folders, leads to the delete.
      do {
         if (!localIterator.hasNext()) {
            localWebDavClient.delete(uri);
            return;
         }
      }while (((FileEntry)localIterator.next()).isDirectory);
   }

   /**
    * Downloads a webdav URI into the local folder paramUri2. A trailing "/" marks a folder, which
    * is recreated locally and filled by recursion. Errors are printed and swallowed, so the caller
    * goes on with the next URI.
    */
   private void transferFile(Uri paramUri1, Uri paramUri2, TransferJob paramTransferJob) {
      WebDavClient localWebDavClient = new WebDavClient();
      try {
         String str1 = StorageManager.getApp().getResources().getString(R.string.transferring);
         if (str1 != null) {
            str1.length();
         }
         boolean bool1 = paramUri1.getPath().endsWith("/");
         String str2 = StorageManager.getFileName(paramUri1.getPath());
         Uri localUri = StorageManager.buildUri(paramUri2, str2, bool1);
         if (bool1) {
            File localFile2 = new File(paramUri2.getPath() + "/" + str2);
            // An existing local folder of the same name is removed first, so the download does not
            // merge with its old contents.
            if (localFile2.exists()) {
               FileUtils.deleteRecursively(localUri.getPath());
               localFile2.mkdirs();
            } else {
               localFile2.mkdirs();
            }
            ArrayList localArrayList = new ArrayList();
            localWebDavClient.list(paramUri1, localArrayList, false);
            StorageManager.buildUri(paramUri2, str2, true);
            Iterator localIterator = localArrayList.iterator();
            while (localIterator.hasNext()) {
               FileEntry localFileEntry = (FileEntry) localIterator.next();
               transferFile(StorageManager.appendEntry(paramUri1, localFileEntry), StorageManager.buildUri(paramUri2, paramUri1.getLastPathSegment(), true), paramTransferJob);
            }

            // For a move, the remote folder is deleted only after its children are done, and only
            // if no file is left in it.
            if (paramTransferJob.sortOrder == TransferMode.MOVE) {
               deleteFolderSourceIfDone(paramUri1);
            }
         } else {
            File localFile1 = new File(localUri.getPath());
            // An existing target file is recreated empty, so it is overwritten and not appended
            // to.
            if (localFile1.exists()) {
               localFile1.delete();
               localFile1.createNewFile();
            }
            File localFile3 = new File(paramUri2.getPath());
            if (!localFile3.exists()) {
               localFile3.mkdirs();
            }
            notifyProgress();
            StorageManager.getInstance();
            // Free space is measured on the target's parent folder, which was created just above
            // if missing.
            long l1 = StorageManager.getAvailableBytes(new File(localUri.getPath()).getParent());
            StorageManager.getInstance().getCallback();
            Uri localUri1 = StorageManager.getInstance().resolveWebdavUri(paramUri1);
            HttpGet localHttpGet = new HttpGet(StorageManager.getInstance().toEncodedString(localUri1));
            localHttpGet.setHeader("Host", localUri1.getHost());
            HttpResponse localHttpResponse = this.activity.httpClient.execute(localHttpGet);
            long l2 = localHttpResponse.getEntity().getContentLength();
            // HttpEntity reports -1 for an unknown length, and then this check passes. When space
            // is short, opening is set, which also stops the rest of this job, and nothing is
            // written.
            if (l1 < l2) {
               localHttpGet.abort();
               this.activity.opening = true;
               this.activity.mainHandler.sendEmptyMessage(500);
            } else {
               FileOutputStream localFileOutputStream = null;
               byte[] arrayOfByte = new byte[16384];
               InputStream localInputStream;
               long l3 = 0L;
               int i = 0;
               double d2 = 0.0D;
               try {
                  localFileOutputStream = new FileOutputStream(localFile1);
                  localInputStream = localHttpResponse.getEntity().getContent();
                  while (true) {
                     // opening is tested before each read, so a stop set from another thread takes
                     // effect within one 16 KB buffer.
                     if (this.activity.opening){
                        break;
                     }
                     i = localInputStream.read(arrayOfByte);
                     if (i <= 0){
                        break;
                     }
                     l3 += i;
                     paramTransferJob.copiedBytes += i;
                     // Progress is job-wide: copiedBytes over the totalBytes that run summed for all
                     // URIs. A message goes out only when progress grew by more than 0.005, so about
                     // 200 at most per job.
                     if (paramTransferJob.totalBytes > 0L) {
                        double d3 = (double) paramTransferJob.copiedBytes / paramTransferJob.totalBytes;
                        if (d3 > d2 + 0.005D) {
                           d2 = d3;
                           this.activity.currentItem.progress = d3;
                           notifyProgress();
                        }
                     }

                     localFileOutputStream.write(arrayOfByte, 0, i);
                  }

                  localFileOutputStream.flush();
               } catch (Exception e) {
                  localHttpGet.abort();
                  if (localFileOutputStream != null) {
                     localFileOutputStream.close();
                  }
                  throw e;
               }
               localFileOutputStream.close();
               // After a stop the request is aborted, so the rest of the body is not read.
               if (activity.opening) {
                  localHttpGet.abort();
               } else {
                  localInputStream.close();
               }
               if (paramTransferJob.totalBytes > 0L) {
                  double d1 = (double) paramTransferJob.copiedBytes / paramTransferJob.totalBytes;
                  this.activity.currentItem.progress = d1;
                  notifyProgress();
               }
               // The download is complete when it was not stopped, the server answered 2xx and
               // the bytes read equal the reported length (or no length was reported). Only then
               // is the remote source of a move deleted.
               boolean complete = !this.activity.opening && (l3 == l2 || l2 < 0)
                     && localHttpResponse.getStatusLine().getStatusCode() / 100 == 2;
               if (paramTransferJob.sortOrder == TransferMode.MOVE && complete){
                  localWebDavClient.delete(paramUri1);
               }
               if (complete) {
                  return;
               }
               // Drop the partial file when the download was stopped or came up short.
               localFile1.delete();
            }
         }
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Uploads a local file or folder into the webdav folder paramUri2. For a folder, the whole tree
    * is listed first. Then the subfolders are created and each file is uploaded by a recursive
    * call.
    */
   private void uploadFile(Uri paramUri1, Uri paramUri2, TransferJob paramTransferJob) {
      WebDavClient localWebDavClient = new WebDavClient();
      try {
         System.gc();
         String str = StorageManager.getFileName(paramUri1.getPath());
         boolean bool1 = paramUri1.getPath().endsWith("/");
         Uri localUri1 = StorageManager.buildUri(paramUri2, str, bool1);
         notifyProgress();
         if (bool1) {
            localWebDavClient.createDirectory(localUri1);
            ArrayList<FileEntry> localArrayList = new ArrayList<FileEntry>();
            File localFile1 = new File(paramUri1.getPath());
            List<File> localArrayList1 = new ArrayList<File>();
            collectFiles(localFile1, localArrayList1);
            Iterator<File> localIterator = localArrayList1.iterator();
            while (localIterator.hasNext()) {
               File localFile2 = localIterator.next();
               FileEntry localFileEntry1 = new FileEntry();
               localFileEntry1.isDirectory = localFile2.isDirectory();
               localFileEntry1.size = localFile2.length();
               localFileEntry1.modified = new Date(localFile2.lastModified());
               // Names are relative to the source folder and start with the separator. For
               // example, /sd/a and /sd/a/b/c.txt give "/b/c.txt".
               localFileEntry1.name = localFile2.getPath().substring(localFile1.getPath().length());
               localArrayList.add(localFileEntry1);
               if (!localFileEntry1.isDirectory) {
                  localFile2.length();
               }
            }
            Iterator<FileEntry> localIterator2 = localArrayList.iterator();
            // collectFiles lists each folder before its contents, so folders are created before
            // the files that go into them.
            while (localIterator2.hasNext()) {
               FileEntry localFileEntry = localIterator2.next();
               if (localFileEntry.isDirectory){
                  localWebDavClient.createDirectory(StorageManager.appendEntry(StorageManager.appendPath(paramUri2, str), localFileEntry));
                  continue;
               }

               Uri localUri3 = StorageManager.appendEntry(paramUri1, localFileEntry);
               // A file goes to paramUri2/str/<parent of its relative name>. That folder is
               // created before the recursive call, which then adds the file's own name.
               Uri localUri4 = StorageManager.appendPath(paramUri2, str + "/" + StorageManager.getParentPath(localFileEntry.name));
               localWebDavClient.createDirectory(localUri4);
               uploadFile(localUri3, localUri4, paramTransferJob);
            }
            // deleteRecursively removes only empty folders. After a move, any part of the source
            // tree that still holds a file stays in place.
            if (paramTransferJob.sortOrder == TransferMode.MOVE) {
               deleteRecursively(new File(paramUri1.getPath()));
            }
         } else {
            File localFile3 = new File(paramUri1.getPath());
            long l4 = localFile3.length();
            // A remote file of the same name is deleted before the PUT.
            localWebDavClient.delete(localUri1);
            Uri localUri2 = StorageManager.getInstance().resolveWebdavUri(localUri1);
            StorageManager.getInstance().getCallback();
            HttpPut localHttpPut = new HttpPut(StorageManager.getInstance().toEncodedString(localUri2));
            // getPort returns -1 when the URI names no port, so the port is added to Host only
            // when one is given.
            if (localHttpPut.getURI().getPort() > 0) {
               localHttpPut.setHeader("Host", localHttpPut.getURI().getHost() + ":" + localHttpPut.getURI().getPort());
            }
            else {
               localHttpPut.setHeader("Host", localHttpPut.getURI().getHost());
            }
            ProgressFileEntity localProgressFileEntity = new ProgressFileEntity(this, localFile3, paramTransferJob);
            localHttpPut.setEntity(localProgressFileEntity);
            HttpResponse localHttpResponse = this.activity.httpClient.execute(localHttpPut);
            // The response body is consumed so the shared client can reuse the connection.
            if (localHttpResponse.getEntity() != null) {
               localHttpResponse.getEntity().consumeContent();
            }
            long l3 = localProgressFileEntity.bytesWritten;
            // The local source of a move is removed only if at least its starting length was sent
            // and the server answered 2xx.
            if ((paramTransferJob.sortOrder == TransferMode.MOVE) && (l4 <= l3)
                  && localHttpResponse.getStatusLine().getStatusCode() / 100 == 2){
               if (!localFile3.delete())
                  Log.e("FileHandle", "Could not remove file");

            }

            if (paramTransferJob.totalBytes > 0L) {
               double d = (double) paramTransferJob.copiedBytes / paramTransferJob.totalBytes;
               this.activity.currentItem.progress = d;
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
         String str1 = StorageManager.getFileName(source.getPath());
         File src = new File(source.getPath());
         byte[] arrayOfByte = new byte[65536];
         notifyProgress();
         boolean isSourceDir = src.isDirectory();
         Uri targetDir;
         if (!(target.getPath().equals(source.getPath()))) {
            targetDir=StorageManager.appendPath(target,str1);
            if (job.sortOrder == TransferMode.MOVE && src.renameTo(new File(targetDir.getPath()))) {
               notifyProgress();
               return;
            } else {
               // The list starts with the source itself, followed by its tree with each folder
               // ahead of its contents. This way every folder is made before its files.
               List<File> localArrayList = new ArrayList<File>();
               localArrayList.add(src);
               if (isSourceDir) {
                  collectFiles(src, localArrayList);
               }
               long totalFileSize = 0L;
               Iterator<File> localIterator = localArrayList.iterator();
               File srcFile, tarFile;
               FileInputStream fis;
               FileOutputStream fos;
               int n = 0;
               while (localIterator.hasNext()) {
                  srcFile = localIterator.next();
                  if (!srcFile.isDirectory()) {
                     totalFileSize += srcFile.length();
                  }
               }
               localIterator = localArrayList.iterator();
               while (localIterator.hasNext()) {
                  srcFile = localIterator.next();
                  String str2=srcFile.getPath();
                  // Paths are cut at the source's parent, so the source's own name is kept. For
                  // example, /sd/a/b.txt copied from /sd/a into /sd/y becomes /sd/y/a/b.txt.
                  str2=str2.substring(src.getParent().length());
                  Uri targetFile = StorageManager.appendPath(target, str2);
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
                     double d1Copy = 0.0D;
                     while ((n = fis.read(arrayOfByte)) > 0) {
                        fos.write(arrayOfByte, 0, n);
                        job.copiedBytes += n;
                        if (totalFileSize > 0L) {
                           // The ratio uses job-wide totals, as in the other transfer paths.
                           double d2 = (double) job.copiedBytes / job.totalBytes;
                           if (d2 > d1Copy + 0.005D) {
                              d1Copy = d2;
                              this.activity.currentItem.progress = d2;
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
               if (job.sortOrder == TransferMode.MOVE) {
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
    * Adds every entry under paramFile, depth first, each folder before its contents. Callers pass
    * only folders.
    */
   private void collectFiles(File paramFile, List<File> paramList) {
      File[] arrayOfFile = paramFile.listFiles();
      int i = arrayOfFile.length;
      for (int j = 0; j < i; ++j) {
         File localFile = arrayOfFile[j];
         paramList.add(localFile);
         if (localFile.isDirectory())
            collectFiles(localFile, paramList);
      }
   }

   // Removes a tree of empty folders; gives up as soon as a file is found.
   private boolean deleteRecursively(File paramFile) {
      File[] arrayOfFile = paramFile.listFiles();
      if (arrayOfFile != null) {
         int i = arrayOfFile.length;
         for (int j = 0; j < i; ++j) {
            File localFile = arrayOfFile[j];
            // A file at any depth ends the walk with false, and every folder above it is kept.
            if ((!localFile.isDirectory()) || (!deleteRecursively(localFile))) {
               return false;
            }
         }
         return paramFile.delete();
      }
      // When listFiles returns null, the path counts as done and is not deleted.
      return true;
   }

   // Asks the UI whether an existing item may be overwritten and waits for the answer.
   private void waitForConfirmation(Uri paramUri)
           throws InterruptedException {
      // busy is cleared before waiting, so after the wait run treats a busy flag that is still
      // false as a refusal.
      this.activity.busy = false;
      this.activity.paused = true;
      Message localMessage = new Message();
      localMessage.what = 700;
      localMessage.obj = paramUri;
      this.activity.mainHandler.sendMessage(localMessage);
      // Returns only once paused is cleared from outside this method, polling every 500 ms.
      while (this.activity.paused)
         Thread.sleep(500L);
   }

   @Override
   public final void run() {
      this.format = new DecimalFormat("#.##");
      this.activity.mainHandler.sendEmptyMessage(300);
      StorageManager.setKeepAwake(true);
      // A job stays at index 0 while it runs and is removed only when it finishes. The loop ends
      // when the list is empty.
      while(this.activity.pendingItems.size()>0) {
         // opening is the stop flag for the whole job. Once set, it skips every remaining URI of
         // that job.
         this.activity.opening = false;
         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
         FileOpener.hasPendingItems = false;
         TransferJob localTransferJob = (TransferJob)this.activity.pendingItems.get(0);
         this.activity.currentItem = localTransferJob;
         localTransferJob.mode = TransferState.RUNNING;
         List<FileEntry> entries = new ArrayList<FileEntry>();
         List<FileEntry> existing = new ArrayList<FileEntry>();
         new WebDavClient();
         // Totals are reset per job and summed over all URIs before any transfer starts, so
         // progress runs from 0 to 1 per job.
         this.activity.currentItem.totalBytes = 0L;
         this.activity.currentItem.progress = 0.0D;
         this.activity.currentItem.copiedBytes = 0L;
         // Entries already in the target folder, listed once, for the name check below.
         FileUtils.listUriEntries(localTransferJob.source, existing, false);
         Iterator localIterator= localTransferJob.getUris().iterator();
         while(localIterator.hasNext()) {
            Uri localUri1 = (Uri)localIterator.next();
            if(this.activity.opening)
               break;
            // A folder may not go into itself or into the folder it already lives in.
            if(TextUtils.equals(localUri1.getScheme(),localTransferJob.source.getScheme())){
               // For example, moving /sd/a/ into /sd/a/b stops the job here.
               if((localTransferJob.source.getPath() + "/").startsWith(localUri1.getPath().endsWith("/") ? localUri1.getPath() : localUri1.getPath() + "/"))
               {
                  this.activity.opening=true;
                  break;
               }
               // For example, moving /sd/x/a into /sd/x, where it already lives, stops the job.
               if((localUri1.getPath().startsWith(localTransferJob.source.getPath())) && (localTransferJob.source.getPath().startsWith(StorageManager.getParentPath(localUri1.getPath())))) {
                  this.activity.opening=true;
                  break;
               }
            }
            boolean isExists=false;
            Iterator existIterator= existing.iterator();

            while(existIterator.hasNext()) {
               FileEntry entry=(FileEntry)existIterator.next();

               String filename=StorageManager.getFileName(localUri1.getPath());
               if(TextUtils.equals(entry.name,filename)){
                  isExists=true;
                  break;
               }
            }
            // A clash on any one URI waits for the user. A refusal stops the whole job, not only
            // that item.
            if(isExists){
               try {
                  waitForConfirmation(localUri1);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
               if (!this.activity.busy) {
                  this.activity.opening=true;
                  break;
               }
            }
            entries.clear();
            // Only file sizes are added; folder entries add nothing.
            FileUtils.listUriEntries(localUri1, entries, true);
            Iterator localIterator2 = entries.iterator();
            while (true) {
               if (localIterator2.hasNext()) {
                  FileEntry localFileEntry = (FileEntry) localIterator2.next();
                  if (localFileEntry.isDirectory)
                     continue;
                  this.activity.currentItem.totalBytes += localFileEntry.size;
                  continue;
               }
               break;
            }
         }
         Iterator localIterator3 = localTransferJob.getUris().iterator();
         while (localIterator3.hasNext()) {
            Uri localUri2 = (Uri)localIterator3.next();
            if (this.activity.opening)
               break;
            // Pairs of source and target scheme: webdav to file downloads, webdav to webdav copies
            // or moves on the server, file to webdav uploads, and file to file copies locally. Any
            // other pair is skipped.
            if ((localUri2.getScheme().equalsIgnoreCase("webdav")) && (localTransferJob.source.getScheme().equalsIgnoreCase("file"))) {
               transferFile(localUri2, localTransferJob.source, localTransferJob);
            }

            if ((localUri2.getScheme().equalsIgnoreCase("webdav")) && (localTransferJob.source.getScheme().equalsIgnoreCase("webdav"))) {
               // updateTask is started only before the first server-side transfer. This class
               // never clears tempReady.
               if (!this.activity.tempReady) {
                  this.activity.tempReady = true;
                  new Thread(this.activity.updateTask).start();
               }
               Uri dstUri = localTransferJob.source;

               WebDavClient localWebDavClient = new WebDavClient();
               try {
                  boolean isDirectory = localUri2.getPath().endsWith("/");
                  dstUri = StorageManager.buildUri(dstUri, StorageManager.getFileName(localUri2.getPath()), isDirectory);
                  // pendingUri holds the destination only while the server call runs.
                  this.activity.pendingUri = dstUri;
                  notifyProgress();
                  if (localTransferJob.sortOrder == TransferMode.COPY) {

                     localWebDavClient.copy(localUri2, dstUri);
                  } else {

                     localWebDavClient.move(localUri2, dstUri);
                  }
                  notifyProgress();

                  this.activity.pendingUri = null;

               } catch (Exception localException) {
                  this.activity.pendingUri = null;
                  localException.printStackTrace();
               }
            }
            if ((localUri2.getScheme().equalsIgnoreCase("file")) && (localTransferJob.source.getScheme().equalsIgnoreCase("webdav")))
               uploadFile(localUri2, localTransferJob.source, localTransferJob);
            if ((localUri2.getScheme().equalsIgnoreCase("file")) && (localTransferJob.source.getScheme().equalsIgnoreCase("file"))) {
               copyLocalFile(localUri2, localTransferJob.source, localTransferJob);
            }
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            // For a move, the source's parent folder is sent with what=600 as well. The target is
            // always sent.
            if (localTransferJob.sortOrder == TransferMode.MOVE) {
               Uri parentPathUri=Uri.parse(StorageManager.getParentPath(localUri2.toString()));
               Message message = new Message();
               message.what = 600;
               message.obj = parentPathUri;
               this.activity.mainHandler.sendMessage(message);
            }

            Uri targetUri = localTransferJob.source;
            Message message = new Message();
            message.what = 600;
            message.obj = targetUri;
            this.activity.mainHandler.sendMessage(message);
         }
         localTransferJob.mode = TransferState.FINISHED;
         // Settings are synced only after jobs whose target is webdav.
         if (localTransferJob.source.getScheme().equalsIgnoreCase("webdav")) {
            StorageManager.getInstance().getCallback();
            RouterController.getInstance().syncSettings();
         }
         // The job is removed while holding the list's lock.
         synchronized (this.activity.pendingItems) {
            this.activity.pendingItems.remove(localTransferJob);
         }
         this.activity.mainHandler.sendEmptyMessage(100);
      }
      // Keep-awake is turned off only once the queue is empty.
      StorageManager.setKeepAwake(false);
      this.activity.mainHandler.sendEmptyMessage(400);
      Log.d("FileHandle", "Transferring finished.");
      // The flag is cleared under the queue's lock, and a job queued meanwhile starts a loader here.
      synchronized (this.activity.pendingItems) {
         FileOpener.loaderRunning = false;
         if (this.activity.pendingItems.size() > 0) {
            FileOpener.loaderRunning = true;
            new Thread(this).start();
         }
      }
   }
}
