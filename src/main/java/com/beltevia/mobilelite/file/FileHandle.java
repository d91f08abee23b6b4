/*
 * Queues copy and move jobs between local paths and WebDAV servers and runs them one at a time on
 * a background worker. It also downloads a remote file into a cache so the file can be opened,
 * mailed or shared. addFileTask appends to the shared task list and starts downloadRunnable when
 * no worker is running; the worker takes the head task, dispatches on the source and destination
 * URI schemes, and removes the task when done. Worker threads report to the UI by posting messages
 * to handler, which updates listeners, the status-bar notification and folder views. openFile
 * drives openRunnable, which reports to progressHandler, which calls openFileInLocal once the
 * cached copy is complete. fileUri, activity, currentTask and the cancel flags are instance fields
 * of the one shared instance and are read across these threads.
 */
package com.beltevia.mobilelite.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.FileItem;
import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;
import com.beltevia.mobilelite.configurations.Configuration;
import com.beltevia.mobilelite.sns.SNSClient;
import com.beltevia.mobilelite.webdav.WebDAVClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileHandle {
	private static final String TAG = "FileHandle";
	
	/**
	 * Created on the first sharedInstance call; the handler and runnables below call back through
	 * sharedInstance, so the code assumes a single instance.
	 */
	private static FileHandle _instance;
	
	/**
	 * One client shared by the transfer worker for its GET and PUT requests; openRunnable creates
	 * and closes its own client instead. The constructor sets this client's timeouts.
	 */
	AndroidHttpClient httpClient = AndroidHttpClient.newInstance(null);

	/**
	 * True while a downloadRunnable thread runs. addFileTask and the end of the worker's run test
	 * and set it under the tasks lock, so a second worker is not started while one is active.
	 */
	public static boolean transferring = false;

	/**
	 * Guarded by its own lock in add, remove and both notify methods.
	 */
	private List<TransferringTaskListener> listeners = new ArrayList<TransferringTaskListener>();

	private ProgressDialog progressDlg;
	/**
	 * Remote file from the latest openFile or transferFile call. copyTo, moveTo, openRunnable and
	 * progressHandler all read it, so it must be set before they run.
	 */
	private Uri fileUri;
	/**
	 * Destination of the WebDAV-to-WebDAV transfer in progress, polled by
	 * fileSizeCheckingRunnable; while it is null the poller only waits.
	 */
	private Uri transferringUri;
	private Activity activity;
	private OpenType openType;

	
	/**
	 * Set by cancelTransferring or by a failed space check, and cleared by the worker before each
	 * task. Only the WebDAV-to-local download reads it.
	 */
	private boolean cancelTransferring;
	/**
	 * Set by cancelDownloading or the progress dialog's cancel listener and cleared by openFile
	 * before each download; openRunnable checks it before each read.
	 */
	private boolean cancelDownloading;
	/**
	 * Keeps a second size poller from starting; the poller clears it itself when the task list
	 * empties.
	 */
	private boolean fileSizeChecking;
	
    /**
     * Chooses what openFileInLocal does with a local file: Open and Email build an intent, while
     * Facebook and Tweet hand the file to SNSClient.
     */
    public static enum OpenType
    {
            Open,
            Email,
            Facebook,
            Tweet
    }
    
    /**
     * Task the worker is processing. The transfer methods, the upload stream and the size poller
     * write progress here and post it as MSG_STATUS_CHANGED.
     */
    public FileTask currentTask;
    
	/**
	 * Connections time out after 5000 ms and socket reads after 10000 ms for every request made
	 * through httpClient.
	 */
	private FileHandle() {		
		transferring = false;
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		
	}

	/**
	 * The handler fields are created with the instance, and a plain Handler binds to the creating
	 * thread's Looper, so the first call must come from a thread that has one, normally the UI
	 * thread.
	 */
	public static FileHandle sharedInstance() {
		if (_instance == null) {
			_instance = new FileHandle();
		}
		return _instance;
	}

	public interface ICancellable {
		void cancel();
	}

	/**
	 * Returns the live queue, not a copy. The worker adds and removes entries under the list's
	 * lock, so a caller iterating it should hold that lock too.
	 */
	public List<FileTask> getTasks() {
		return tasks;
	}

	public void addTransferringTaskListener(TransferringTaskListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeTransferringTaskListener(TransferringTaskListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Called only from handler, so listener callbacks run on the handler's thread.
	 */
	private void onTransferringListChanged() {
		synchronized (listeners) {
			for (TransferringTaskListener listener : listeners) {
				listener.transferringListChanged();
			}
		}
	}
	
	private void onTransferringStatusChanged(FileTask task) {
		synchronized (listeners) {
			for (TransferringTaskListener listener : listeners) {
				listener.transferringStatusChanged(task);
			}
		}
	}
	
	/**
	 * Acts on a local file according to the openType stored by the last openFile call. For Open,
	 * the MIME type comes from Setting.detectFileType; a type other than PDF, PowerPoint, Excel,
	 * Word, Zip or Apk leaves intent null, so nothing is launched. Facebook and Tweet post through
	 * SNSClient and also leave intent null.
	 */
	private void openFileInLocal(Uri uri) {

		Intent intent = null;
		if (openType == OpenType.Email) {
			intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_SEND);
			intent.setType("application/mail");
			intent.putExtra(android.content.Intent.EXTRA_BCC, "");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else if (openType == OpenType.Open) {

			Setting.FileType fileType = Setting.detectFileType(uri);

			if (fileType == Setting.FileType.PDF) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/pdf");
			}
			if (fileType == Setting.FileType.PowerPoint) {

				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			}
			if (fileType == Setting.FileType.Excel) {

				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.ms-excel");
			}
			if (fileType == Setting.FileType.Word) {

				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/msword");
			}
			if (fileType == Setting.FileType.Zip) {

				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/zip");
			}
			if (fileType == Setting.FileType.Apk) {

				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
			}
		} else if (openType == OpenType.Facebook) {
			SNSClient client = SNSClient.client();
			client.postPhotoToFacebook(uri, activity);
		} else if (openType == OpenType.Tweet) {
			SNSClient client = SNSClient.client();
			client.tweet(uri, activity);
		}

		// Failures from startActivity, such as no app for the MIME type, are caught and shown, so
		// the caller continues.
		if (intent != null) {
			try {
				activity.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(activity, R.string.cannot_open_file, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Interruption is printed and ignored, so interrupting a sleeping worker does not end its
	 * loop.
	 */
	private void sleep(long timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes for handler. Worker threads post these rather than calling listeners, dialogs
	 * or the notification manager themselves.
	 */
	private static final int MSG_LIST_CHANGED = 100;
	private static final int MSG_STATUS_CHANGED = 200;
	private static final int MSG_TRANSFERRING_START = 300;
	private static final int MSG_TRANSFERRING_STOP = 400;
	private static final int MSG_NOT_ENOUGH_SPACE = 500;
	private static final int MSG_FOLDER_CHANGED = 600;
	
	/**
	 * One notification id, so create, update and cancel all act on the same status-bar entry.
	 */
	private static final int NT_TRANSFERRING = 1024;
	
	/**
	 * FIFO queue whose head is the task being run. Additions and removals hold its lock, while the
	 * worker and poller read size() and get(0) without it.
	 */
	private List<FileTask> tasks = new ArrayList<FileTask>();

	/**
	 * Runs each message on the thread that created the shared instance. Only this handler's own
	 * methods touch the notification fields.
	 */
	private Handler handler = new Handler() {
		private Notification notification;
		private PendingIntent contentIntent;
		
		// Posts the transfer notification with empty text. Tapping it opens TransferringActivity.
		// The notification and intent are kept so updateNotification can reuse them.
		private void createNotification() {
			Context context = Setting.getApplication();
            String ns = Context.NOTIFICATION_SERVICE;
            CharSequence contentTitle = context.getString(R.string.app_name);
            NotificationManager nm = (NotificationManager) context.getSystemService(ns);
            CharSequence contentText = "";
            notification = new Notification(R.drawable.statusicon, contentText, 0);
            Intent notificationIntent = new Intent(context, TransferringActivity.class);
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            nm.notify(NT_TRANSFERRING, notification);
		}
		
		private void removeNotification() {
			Context context = Setting.getApplication();
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nm = (NotificationManager) context.getSystemService(ns);            
            nm.cancel(NT_TRANSFERRING);
            contentIntent = null;
            notification = null;
		}
		
		// Does nothing until createNotification has run. Only NotStart and Completed map to text;
		// any other state, such as Transferring, shows empty text.
		private void updateNotification(FileTask task) {
			if (notification == null || contentIntent == null) {
				return;
			}
			Context context = Setting.getApplication();
			CharSequence contentText = "";
			if (task.getState() == FileTask.FileTaskState.NotStart) {
				contentText = context.getString(R.string.waitingfortransferring);
			} else if (task.getState() == FileTask.FileTaskState.Completed) {
				contentText = context.getString(R.string.transferringcompleted);
			}
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nm = (NotificationManager) context.getSystemService(ns);
            CharSequence contentTitle = context.getString(R.string.app_name);
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            nm.notify(NT_TRANSFERRING, notification);			
		}
		
		// Shown over the current activity, because the worker that detects the shortage has no
		// activity of its own.
		private void showNotEnoughSpaceAlert() {
                Dialog dlg = new AlertDialog.Builder(Setting.getApplication().getCurrentActivity())
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(R.string.disk_has_not_enough_space)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();
                dlg.show();			
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_TRANSFERRING_START:
				createNotification();
				break;
			case MSG_TRANSFERRING_STOP:
				removeNotification();
				break;
			case MSG_LIST_CHANGED:
				FileHandle.sharedInstance().onTransferringListChanged();
				break;
			case MSG_STATUS_CHANGED:
			{
				FileTask task = (FileTask)msg.obj;
				FileHandle.sharedInstance().onTransferringStatusChanged(task);
				updateNotification(task);
				break;
			}
			case MSG_NOT_ENOUGH_SPACE:
				showNotEnoughSpaceAlert();
				break;
			// msg.obj is the folder Uri whose listing changed; the message is dropped when no
			// listener is set.
			case MSG_FOLDER_CHANGED:
				if (onFolderChangedListener != null) {
					onFolderChangedListener.onUriPicked((Uri)msg.obj);
				}
				break;
			}
		}
	};

	/**
	 * Polls the destination of a server-side copy or move every five seconds and turns its current
	 * size into progress, because the copy and move calls report no byte counts. It runs until the
	 * queue empties and checks again each second while transferringUri is null.
	 */
	private Runnable fileSizeCheckingRunnable = new Runnable() {
		
		private void transferringStatusChanged() {
			Message msg = new Message();
			msg.obj = currentTask;
			msg.what = MSG_STATUS_CHANGED;
			handler.sendMessage(msg);
		}
		
		public void run() {
			WebDAVClient client = new WebDAVClient();
			while (tasks.size() > 0) {
				if (transferringUri == null) {
					sleep(1000);
					continue;
				}
				FileItem fi = client.getFileItem(transferringUri);
				
				if (fi != null) {
					long size1 = fi.getSize();
					long size2 = currentTask.getTotalSize();
					// Progress is the destination size over the larger of that size and the task's
					// total, so it never exceeds 1. For a 30 MB task with 12 MB present it is 0.4;
					// a 35 MB destination makes the denominator 35 and gives 1.0.
					if (size1 > size2) {
						size2 = size1;
					}
					if (size2 > 0) {
						double progress = (double)size1 / (double)size2;
						currentTask.setProgress(progress);
						transferringStatusChanged();
					}
				}
				sleep(5000);
			}			
			fileSizeChecking = false;
		}
	};
	
	/**
	 * The single worker. Its run method drains tasks, and the transfer methods below call each
	 * other recursively for folders.
	 */
	private Runnable downloadRunnable = new Runnable() {
		private DecimalFormat formatter;

		private void transferringStatusChanged() {
			Message msg = new Message();
			msg.obj = currentTask;
			msg.what = MSG_STATUS_CHANGED;
			handler.sendMessage(msg);
		}

		// Deletes the remote folder after a move only if its recursive listing holds nothing but
		// directories. Any file still listed, such as one skipped or not moved, keeps the whole
		// folder.
		private void cleanFolder(Uri path) {
			WebDAVClient client = new WebDAVClient();
			List<FileItem> items = new ArrayList<FileItem>();
			client.listDir(path, items, true);
			for (FileItem fi : items) {
				if (fi.isDirectory() == false) {
					return;
				}
			}
			client.delete(path);
		}

		// Canonical paths resolve '..' segments and symbolic links before the comparison. A target
		// equal to the folder counts as inside. The separator is appended so that a sibling such
		// as /data/ab is not taken as inside /data/a.
		private boolean isInsideFolder(File folder, File target) throws IOException {
			String base = folder.getCanonicalPath();
			String path = target.getCanonicalPath();
			if (path.equals(base)) {
				return true;
			}
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		}
		
		// A source path ending in '/' is a folder: it is created locally and each file of its
		// recursive listing is downloaded by a recursive call into the matching subfolder. A
		// single file is streamed to disk by an authenticated GET after a free-space check.
		private void transferFilesFromWebDAVToLocal(Uri srcPath, Uri dstPath, FileTask task) {

			WebDAVClient client = new WebDAVClient();
			try {				
			
				String strTransferring = Setting.getApplication().getResources().getString(R.string.transferring);
				if (strTransferring == null || strTransferring.length() == 0) {
				}

				// A trailing '/' is the only test for a WebDAV folder here.
				boolean isDirectory = srcPath.getPath().endsWith("/");
				String name = Setting.getLastPathComponent(srcPath.getPath());
				if (isDirectory) {

					File file = new File(dstPath.getPath() + "/" + name);
					if (file.exists() == false) {
						file.mkdirs();
					}

					ArrayList<FileItem> children = new ArrayList<FileItem>();
					client.listDir(srcPath, children, true);
					Uri fullPathUri = Setting.urlWithFullPath(dstPath, name,
							true);
					
					// The total is set once from the sum of file sizes, so that progress spans the
					// whole folder instead of restarting for each file.
					long totalSize = 0;
					for (FileItem item : children) {
						if (item.isDirectory() == false) {
							totalSize += item.getSize();
						}
					}
					task.setTotalSize(totalSize);
					for (FileItem item : children) {
						if (item.isDirectory() == false) {
							Uri src = Setting.urlWithFullPath(srcPath, item);
							// Item names are relative to srcPath; removing the last component
							// gives the file's parent folder under the new local folder.
							Uri dst = Setting.urlWithFullPath(dstPath, name + "/" + Setting.pathByDeleteLastComponent(item.getName()));
							// A child whose resolved path would fall outside the new local folder,
							// for instance one whose name holds '..', is skipped and not written.
							if (!isInsideFolder(file, new File(dst.getPath()))) {
								continue;
							}
							transferFilesFromWebDAVToLocal(src, dst, task);
						}
					}

					if (task.getAction() == FileTask.ActionType.Move) {
						// delete every children
						cleanFolder(srcPath);	
					}
				} else {
					// The same containment check for a single file against its destination folder;
					// a name that escapes it ends the call before anything is written.
					Uri dest = Setting.urlWithFullPath(dstPath, name);
					File parentPath = new File(dstPath.getPath());
					if (!isInsideFolder(parentPath, new File(dest.getPath()))) {
						return;
					}
					if (parentPath.exists() == false) {
						parentPath.mkdirs();
					}

					// Set to 0 for every file, even inside a folder task; the next update
					// recomputes progress from the task's cumulative transferred bytes.
					currentTask.setProgress(0.0f);
					transferringStatusChanged();
					
			        // Free space is measured on the destination's parent folder before the request
			        // is sent and compared below with the response length.
			        long available = Setting.sharedInstance().getAvailableSpaceOfDisk(new File(dest.getPath()).getParent());
			        
					ServerItem server = Setting.sharedInstance()
							.getWebDAVItem(srcPath);
					Uri reqUri = Setting.sharedInstance().getWebDAVUri(srcPath);
					HttpGet req = new HttpGet(
							Setting.sharedInstance().getEncodedURL(
									reqUri));
					req.setHeader("Host", reqUri.getHost());
					// Basic authentication is sent only when both user name and password are
					// non-empty; the pair is joined with ':' and Base64-encoded without line
					// breaks.
					if (!Utils.stringIsEmpty(server.getUsername())
							&& !Utils.stringIsEmpty(server.getPassword())) {
						String credential = "Basic "
								+ Base64
										.encodeToString(
												(new String(
														server.getUsername()
																+ ":"
																+ server.getPassword()))
														.getBytes(), Base64.NO_WRAP);
						req.setHeader("Authorization", credential);
					}
					HttpResponse resp = httpClient.execute(req);
					int status = resp.getStatusLine().getStatusCode();
					// A non-2xx status drains the body so the shared client can release the
					// connection, then returns before the destination file is opened.
					if (status < 200 || status >= 300) {
						if (resp.getEntity() != null) {
							resp.getEntity().consumeContent();
						}
						return;
					}
					// HttpEntity reports a negative length when the server sends none. In that
					// case the space check below always passes, and the later checks treat the
					// case on its own.
					long fileSize = resp.getEntity().getContentLength();
					
					// For a single-file task the total is still 0 here, so the response length is
					// used; a folder task keeps its precomputed sum.
					if (task.getTotalSize() == 0) {
						task.setTotalSize(fileSize);
					}
					
					if (available >= fileSize) {

						File fd = new File(dest.getPath());
						// An existing file is replaced, not appended to.
						if (fd.exists()) {
							fd.delete();
							fd.createNewFile();
						}
						FileOutputStream os = new FileOutputStream(fd);
						int MAX_BUFFER_SIZE = 1024 * 16;
						byte bytes[] = new byte[MAX_BUFFER_SIZE];
						InputStream is = resp.getEntity().getContent();
						int readedSize = 0;
						long totalSize = 0;
						double progress = 0.0f;
						// The cancel flag is checked before each read, so a cancel takes effect
						// within one 16 KB buffer.
						while (cancelTransferring == false
								&& (readedSize = is.read(bytes)) > 0) {
							totalSize += readedSize;
							long transferred = task.getTransferredSize() + readedSize;
							task.setTransferredSize(transferred);
							if (task != null && task.getTotalSize() > 0) {
								double temp = ((double) task.getTransferredSize()) / task.getTotalSize();
								// Progress is posted only after it grows by more than half a
								// percent, which limits one transfer to about 200 status messages.
								// At 0.402, the next post waits until progress passes 0.407.
								if (temp > progress + 0.005) {
									progress = temp;
									currentTask.setProgress(progress);
									transferringStatusChanged();
								}
							}
							os.write(bytes, 0, readedSize);
						}

						os.flush();
						os.close();
						// Aborting drops the connection instead of closing the stream over an
						// unread body.
						if (cancelTransferring == true) {
							req.abort();
						} else {
							is.close();
						}
						if (task != null && task.getTotalSize() > 0) {
							progress = ((double)task.getTransferredSize()) / task.getTotalSize();
							currentTask.setProgress(progress);
							transferringStatusChanged();
						}
						// The server copy is deleted only when every byte of the advertised length
						// arrived, or, with no advertised length, when the read ran to its end. A
						// cancelled or short read keeps the source.
						if (task.getAction() == FileTask.ActionType.Move
								&& (totalSize == fileSize || (fileSize < 0 && cancelTransferring == false))) {
							client.delete(srcPath);
						}
						// A partial download is never left behind. It is removed when cancelled or
						// when the byte count differs from a known content length.
						if (cancelTransferring == true || (fileSize >= 0 && totalSize != fileSize)) {
							fd.delete();
						}
					} else {
						// not enough space
						req.abort();
						// With the flag raised, each later file of the same task is requested but
						// gets no bytes written and is deleted. The alert goes through handler
						// because this code runs on the worker thread.
						cancelTransferring = true;
						handler.sendEmptyMessage(MSG_NOT_ENOUGH_SPACE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A server-side copy or move through one WebDAVClient call, so no file bytes pass through
		// the device. transferringUri is set for the size poller while the call runs. Progress is
		// set to 1 once the call returns without throwing.
		private void transferFilesFromWebDAVToWebDAV(Uri srcPath, Uri dstPath, FileTask task) {
			WebDAVClient client = new WebDAVClient();			
			try {
				boolean isDirectory = srcPath.getPath().endsWith("/");
				String name = Setting.getLastPathComponent(srcPath.getPath());				
				Uri dest = Setting.urlWithFullPath(dstPath, name, isDirectory);
				
				transferringUri = dest;
				
				// The source size becomes the poller's denominator; a null item leaves the total
				// unchanged.
				FileItem fi = client.getFileItem(srcPath);
				if (fi != null) {
					currentTask.setTotalSize(fi.getSize());
				}

				task.setProgress(0.0f);
				transferringStatusChanged();
				
				if (task.getAction() == FileTask.ActionType.Copy) {
					client.copyTo(srcPath, dest);	
				} else {
					client.moveTo(srcPath, dest);
				}

				task.setProgress(1.0f);
				transferringStatusChanged();

				transferringUri = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Removes a local folder only if it holds nothing but empty subfolders, deleting them from
		// the bottom up. It returns false as soon as a file is found, and returns true without
		// deleting for a path that cannot be listed, such as one already gone.
		private boolean cleanFolder(File fd) {
			boolean ret = true;
			File[] files = fd.listFiles();
			if (files != null) {
				for (File f : files) {
					boolean isDirectory = f.isDirectory();
					// any remaining file keeps the folder
					if (isDirectory == false || cleanFolder(f) == false) {
						ret = false;
						break;
					}
				}
				if (ret) {
					ret = fd.delete();
				}
			}
			return ret;
		}
		
		// Uploads a local file with a PUT whose body counts bytes as they are written. For a
		// folder, it creates the remote folder and uploads each file of its recursive local
		// listing through a recursive call.
		private void transferFilesFromLocalToWebDAV(Uri srcPath, Uri dstPath, FileTask task) {
			WebDAVClient client = new WebDAVClient();
			try {
				System.gc();
				String name = Setting.getLastPathComponent(srcPath.getPath());				
				boolean isDirectory = srcPath.getPath().endsWith("/");
				Uri dest = Setting.urlWithFullPath(dstPath, name, isDirectory);

				transferringStatusChanged();

				if (isDirectory) {

					client.createDir(dest);
					ArrayList<FileItem> children = new ArrayList<FileItem>();
					File fd = new File(srcPath.getPath());

					long totalSize = 0;
					List<File> files = new ArrayList<File>();
					// The list holds both files and folders, each folder placed before its
					// contents.
					listLocalFiles(fd, files); 

					for (File f : files) {
						FileItem citem = new FileItem();
						citem.setDirectory(f.isDirectory());
						citem.setSize(f.length());
						citem.setModifiedDate(new Date(f.lastModified()));
						// Names are relative to the source folder and keep the leading separator:
						// /sd/album/photos/a.jpg under /sd/album becomes /photos/a.jpg.
						citem.setName(f.getPath().substring(fd.getPath().length()));

						children.add(citem);
						if (citem.isDirectory() == false) {
							totalSize += f.length();
						}
					}
					task.setTotalSize(totalSize);					
					
					for (FileItem item : children) {
						if (item.isDirectory()) {
							client.createDir(Setting.urlWithFullPath(
									Setting.urlWithFullPath(dstPath, name),
									item));
						} else {								
							Uri src = Setting.urlWithFullPath(srcPath, item);
							// The file's remote parent folder is created before its upload, and
							// the recursive call then PUTs the file into it.
							Uri dst = Setting.urlWithFullPath(dstPath, name + "/" + Setting.pathByDeleteLastComponent(item.getName()));
							client.createDir(dst);
							transferFilesFromLocalToWebDAV(src, dst, task);
						}
					}

					if (task.getAction() == FileTask.ActionType.Move) {
						// delete every children
						File srcFolder = new File(srcPath.getPath());
						cleanFolder(srcFolder);
					}
				} else {
					File fd = new File(srcPath.getPath());
					long fileSize = fd.length();
					
					if (task.getTotalSize() == 0) {
						task.setTotalSize(fileSize);
					}
					
					// Any existing remote file at the target is deleted before the PUT.
					client.delete(dest);
					Uri reqUrl = Setting.sharedInstance().getWebDAVUri(dest);
					ServerItem server = Setting.sharedInstance().getWebDAVItem(dest);
					HttpPut req = new HttpPut(Setting.sharedInstance().getEncodedURL(reqUrl));
					// The Host header includes the port when the URI names one.
					if (req.getURI().getPort() > 0) {
						req.setHeader("Host", req.getURI().getHost() + ":" + req.getURI().getPort());
					} else {
						req.setHeader("Host", req.getURI().getHost());
					}
					if (!Utils.stringIsEmpty(server.getUsername())
							&& !Utils.stringIsEmpty(server.getPassword())) {
						String credential = "Basic "
								+ Base64
										.encodeToString(
												(new String(
														server.getUsername()
																+ ":"
																+ server.getPassword()))
														.getBytes(), Base64.NO_WRAP);
						req.setHeader("Authorization", credential);
					}
					// A file body that wraps the output stream it is written to in a counting
					// stream, so upload progress is measured as bytes leave, not after the request
					// ends. transferredSize totals this file's bytes and is compared with the file
					// length to decide whether a move may delete the source.
					class ExtendedFileEntity extends FileEntity {

						
						private String name;
						public ExtendedFileEntity(File file, FileTask task) {
							super(file, "application/octet-stream");
							totalSize = file.length();
							this.task = task;
							name = file.getName();
						}

						private FileTask task;
						public long transferredSize = 0;
						public long totalSize;
						class CountingOutputStream extends FilterOutputStream  {
						    private OutputStream wrappedOutputStream_;
						    private double temp;
						    private double progress;
						    private String strTransferring;
							public CountingOutputStream(OutputStream out) {
								super(out);
								wrappedOutputStream_ = out;
								temp = 0.0f;
								progress = 0.0f;

								strTransferring = Setting.getApplication().getResources().getString(R.string.transferring);
								if (strTransferring == null || strTransferring.length() == 0) {							
									strTransferring = "Transferring";
								}

							}

							/**
							 * Each chunk adds to both the entity's counter and the task's counter.
							 * A status message is posted once progress passes the last posted
							 * value by more than 0.005.
							 */
							@Override
							public void write(byte[] b, int off, int len) throws IOException {
								wrappedOutputStream_.write(b, off, len);
								transferredSize += len;
								long transferred = task.getTransferredSize() + len;
								task.setTransferredSize(transferred);
								if (task != null && task.getTotalSize() > 0) {
									temp = ((double) task.getTransferredSize()) / task.getTotalSize();
									if (temp > progress + 0.005) {
										progress = temp;
										currentTask.setProgress(progress);
										Message msg = new Message();
										msg.obj = currentTask;
										msg.what = MSG_STATUS_CHANGED;
										handler.sendMessage(msg);									
									}
								}
							}

							/**
							 * Single bytes go through FilterOutputStream straight to the wrapped
							 * stream and are not counted.
							 */
							@Override
							public void write(int b) throws IOException {
								super.write(b);
							}
													    
						}
						private OutputStream lastOutputStream_;
						private CountingOutputStream outputStream_;
						public void writeTo(OutputStream out) throws IOException 
						{
							// A new counting wrapper is made only when a different stream is
							// passed in, so writing to the same stream again keeps the earlier
							// wrapper and its last posted progress.
							if(lastOutputStream_ == null || lastOutputStream_ != out) {
								lastOutputStream_ = out;
					            outputStream_ = new CountingOutputStream(out);
							}
				            super.writeTo(outputStream_);
						}

					}
					
					ExtendedFileEntity entity = new ExtendedFileEntity(fd, task);
					req.setEntity(entity);
					
					HttpResponse resp = httpClient.execute(req);
					
					// The response body is drained so the shared client can reuse its connection.
					if (resp.getEntity() != null) {
						resp.getEntity().consumeContent();
					}
					
					int status = resp.getStatusLine().getStatusCode();
					// The local file is deleted after a move only on a 2xx status and only when
					// every byte of its length went into the request.
					if (task.getAction() == FileTask.ActionType.Move && status >= 200 && status < 300 && fileSize == entity.transferredSize) {
						fd.delete();
					}
					if (task != null && task.getTotalSize() > 0) {
						double progress = ((double)task.getTransferredSize()) / task.getTotalSize();
						currentTask.setProgress(progress);
					}
					transferringStatusChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Adds each entry before descending into it, so a folder always precedes its contents.
		// Copies rely on this to create folders first, and moves delete in reverse order so that
		// contents go before their folder.
		private void listLocalFiles(File folder, List<File> files) {
			for (File f : folder.listFiles()) {
				files.add(f);
				if (f.isDirectory()) {
					listLocalFiles(f, files);
				}
			}
		}

		// Copies files and folders between local paths, or for a move first tries a single rename.
		// Progress is computed against the byte total of every file under the source.
		private void transferFilesFromLocalToLocal(Uri srcPath, Uri dstPath, FileTask task) {

			try {
				String name = Setting.getLastPathComponent(srcPath.getPath());	
				File fileSrc = new File(srcPath.getPath());
				int MAX_BUFFER_SIZE = 1024 * 64;
				byte bytes[] = new byte[MAX_BUFFER_SIZE];

				task.setProgress(0.0f);
				transferringStatusChanged();

				boolean isDirectory = fileSrc.isDirectory();
				// Copying or moving onto the same path does nothing and reports no progress. The
				// target is the source's name in the destination folder, so a copy into the folder
				// the source is in does not write a file onto itself.
				if (new File(Setting.urlWithFullPath(dstPath, name).getPath()).equals(fileSrc) == false) {
					File fd = new File(Setting.urlWithFullPath(dstPath, name).getPath());
					// A local move is a single rename, so progress jumps straight from 0 to 1. When
					// the rename fails, the files are copied below and the source is removed.
					if (task.getAction() == FileTask.ActionType.Move && fileSrc.renameTo(fd)) {
						task.setProgress(1.0f);
						transferringStatusChanged();

					} else {
						
						List<File> files = new ArrayList<File>();
						files.add(fileSrc);
						if (isDirectory) {
							listLocalFiles(fileSrc, files);
						}
						long totalSize = 0;
						for (File f : files) {
							if (f.isDirectory() == false) {
								totalSize += f.length();
							}
						}
						long transferredSize = 0;
						for (File f : files) {
							int len;
							// Paths are taken relative to the source's parent, so the source's own
							// name is kept: for source /sd/a/b, the file /sd/a/b/x gives /b/x,
							// which is appended to the destination.
							String relPath = f.getPath().substring(fileSrc.getParent().length());
							File fileDest = new File(Setting.urlWithFullPath(dstPath, relPath).getPath());
							
							if (f.isDirectory()) {
								fileDest.mkdirs();
							} else {
								fileDest.createNewFile();
								long fileSize = fileSrc.length();
								long readedSize = 0;
								
								FileInputStream is = new FileInputStream(f);
								FileOutputStream os = null;
								double progress = 0.0f;
								try {
									os = new FileOutputStream(fileDest);
									do {
										len = is.read(bytes);
										if (len > 0) {
											os.write(bytes, 0, len);
											readedSize += len;
											transferredSize += len;
											// The same half-percent rule as the downloads, applied
											// to bytes copied across all files of the task.
											if (totalSize > 0) {
												double temp = ((double) transferredSize) / totalSize;
												if (temp > progress + 0.005) {
													progress = temp;
													currentTask.setProgress(progress);
													transferringStatusChanged();
												}
											}
										}
									} while (len > 0);
									os.flush();
								} finally {
									is.close();
									if (os != null) {
										os.close();
									}
								}
							}
						}
						// Reached only when the rename failed. Walking the list backwards deletes
						// each folder's files before the folder itself.
						if (task.getAction() == FileTask.ActionType.Move) {
							for (int i = files.size() - 1; i >= 0; i--) {
								files.get(i).delete();
							}
						}
								
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Processes the queue head until the list is empty. Each task is marked Transferring and
		// routed by its pair of URI schemes (webdav or file). After a one-second pause, the
		// affected folders are refreshed, the task is marked Completed, and the task is removed.
		public void run() {
			formatter = new DecimalFormat("#.##");
			handler.sendEmptyMessage(MSG_TRANSFERRING_START);
			while (tasks.size() > 0) {

				// A cancel applies to one task only, because the flag is reset before each.
				cancelTransferring = false;
				sleep(1000);
				taskAdded = false;

				FileTask task;
				task = tasks.get(0);
				currentTask = task;			
				task.setState(FileTask.FileTaskState.Transferring);

				if (task.getSourcePath().getScheme().equalsIgnoreCase("webdav")
						&& task.getDestPath().getScheme().equalsIgnoreCase("file")) {
					transferFilesFromWebDAVToLocal(task.getSourcePath(), task.getDestPath(), task);
				}
				if (task.getSourcePath().getScheme().equalsIgnoreCase("webdav")
						&& task.getDestPath().getScheme().equalsIgnoreCase("webdav")) {
					// The size poller is started for the first WebDAV-to-WebDAV task only; it
					// keeps polling until the queue empties and then clears fileSizeChecking
					// itself.
					if (fileSizeChecking == false) {
						fileSizeChecking = true;
						new Thread(fileSizeCheckingRunnable).start();
					}
					transferFilesFromWebDAVToWebDAV(task.getSourcePath(), task.getDestPath(), task);
				}
				if (task.getSourcePath().getScheme().equalsIgnoreCase("file")
						&& task.getDestPath().getScheme().equalsIgnoreCase("webdav")) {
					transferFilesFromLocalToWebDAV(task.getSourcePath(), task.getDestPath(), task);
				}

				if (task.getSourcePath().getScheme().equalsIgnoreCase("file")
						&& task.getDestPath().getScheme().equalsIgnoreCase("file")) {
					transferFilesFromLocalToLocal(task.getSourcePath(), task.getDestPath(), task);
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (task.getAction() == FileTask.ActionType.Move) {

					Uri path = task.getSourcePath();
					// For a move, the source's parent folder is refreshed too, because the item
					// has left it.
					String surl = Setting.pathByDeleteLastComponent(path.toString());
					path = Uri.parse(surl);
					Message msg = new Message();
					msg.what = MSG_FOLDER_CHANGED;
					msg.obj = path;
					handler.sendMessage(msg);	
				}
				Uri path = task.getDestPath();
				Message msg = new Message();
				msg.what = MSG_FOLDER_CHANGED;
				msg.obj = path;
				handler.sendMessage(msg);						
				
				task.setState(FileTask.FileTaskState.Completed);

				// A WebDAV destination triggers Configuration's sync for that server's address.
				if (task.getDestPath().getScheme().equalsIgnoreCase("webdav")) {
					ServerItem item = Setting.sharedInstance().getWebDAVItem(task.getDestPath());
					Configuration.instance().doSyncOnServer(item.getIp());
				}

				// The task is removed only after it completes, so tasks.get(0) stays this task
				// throughout and getTasks still shows it while it runs.
				synchronized (tasks) {
					tasks.remove(task);
				}

				handler.sendEmptyMessage(MSG_LIST_CHANGED);
			}
			handler.sendEmptyMessage(MSG_TRANSFERRING_STOP);
			Log.d(TAG, "Transferring finished.");
			// This flag is cleared last, under the queue lock. addFileTask reads it there to decide
			// whether a new worker thread must be started, and a task queued meanwhile starts one here.
			synchronized (tasks) {
				transferring = false;
				if (tasks.size() > 0) {
					transferring = true;
					new Thread(this).start();
				}
			}
		}
	};

	/**
	 * The worker clears the flag before the next task, so queued tasks still run; only the
	 * WebDAV-to-local download reads it.
	 */
	public void cancelTransferring() {
		cancelTransferring = true;
	}

	public void cancelDownloading() {
		cancelDownloading = true;
	}

	private OnUriPickedListener onFolderChangedListener;
	
	/**
	 * Codes from openRunnable: 1 carries percent in arg1, 2 means cancelled or failed, and 3 means
	 * complete, which opens the cached copy.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDlg != null) {
				switch (msg.what) {
				case 1:
					progressDlg.setProgress(msg.arg1);
					break;
				case 2:
						progressDlg.dismiss();
						progressDlg = null;
						break;
				// The cache path is rebuilt from fileUri, so fileUri must not change between
				// openFile and the end of the download.
				case 3:
					{
						progressDlg.dismiss();
						progressDlg = null;
						String localFile = Setting.sharedInstance().getCacheDir() + "/AppCache/" + fileUri.getHost() + fileUri.getPath();
						openFileInLocal(Uri.fromFile(new File(localFile)));
					}
					break;
				}
			}
		};
	};

	/**
	 * Downloads into AppCache under the URI's host and path, replacing any earlier copy. The loop
	 * runs until the advertised length is read, the stream ends, or the user cancels.
	 */
	private Runnable openRunnable = new Runnable() {
		public void run() {
			AndroidHttpClient client = AndroidHttpClient.newInstance(null);
			File cacheFile = null;
			try {
				String path = Setting.sharedInstance().getCacheDir() + "/AppCache/";
				File fd = new File(path);
				if (fd.exists() == false) {
					fd.mkdirs();
				}
				path += fileUri.getHost() + fileUri.getPath();
				cacheFile = new File(path);
				cacheFile.getParentFile().mkdirs();
				if (cacheFile.exists()) {
					cacheFile.delete();
				}
				cacheFile.createNewFile();
				ServerItem server = Setting.sharedInstance()
						.getWebDAVItem(fileUri);
				HttpGet req = new HttpGet(
						Setting.sharedInstance().getEncodedURL(
								fileUri));
				req.setHeader("Host", fileUri.getHost());
				if (!Utils.stringIsEmpty(server.getUsername())
						&& !Utils.stringIsEmpty(server.getPassword())) {
					String credential = "Basic "
							+ Base64
									.encodeToString(
											(new String(
													server.getUsername()
															+ ":"
															+ server.getPassword()))
													.getBytes(), Base64.NO_WRAP);
					req.setHeader("Authorization", credential);
				}
				HttpResponse resp = client.execute(req);
				FileOutputStream os = new FileOutputStream(cacheFile);
				InputStream is = resp.getEntity().getContent();
				long readedSize = 0;
				long totalSize = resp.getEntity().getContentLength();
				byte[] buffer = new byte[1024];
				int progress = 0;
				while (cancelDownloading == false && (totalSize < 0 || readedSize < totalSize)) {
					long len = is.read(buffer, 0, buffer.length);
					if (len < 0) {
						break;
					}
					readedSize += len;
					if (totalSize > 0) {
						// Whole percents are posted only when they increase: 512 KB read of 2 MB
						// gives 25.
						int tempProgress = (int) (readedSize * 100 / ((double) totalSize));
						if (tempProgress > progress) {
							progress = tempProgress;
							Message msg = Message.obtain();
							msg.what = 1;
							msg.arg1 = progress;
							progressHandler.sendMessage(msg);
						}
					}
					os.write(buffer, 0, (int) len);
				}
				is.close();
				os.close();
				// On cancel, a non-2xx status or a short read, the copy is deleted so that
				// openFile's existing-copy shortcut does not pick up a partial file.
				if (cancelDownloading || resp.getStatusLine().getStatusCode() / 100 != 2
						|| (totalSize >= 0 && readedSize < totalSize)) {
					cacheFile.delete();
					progressHandler.sendEmptyMessage(2);
				} else {
					progressHandler.sendEmptyMessage(3); // complete
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (cacheFile != null) {
					cacheFile.delete();
				}
				progressHandler.sendEmptyMessage(2);
			} finally {
				// The per-download client is closed on both the success and the failure path.
				client.close();
			}
		}
	};

	private String getText(int resId) {
		return Setting.sharedInstance().getResourceString(resId);
	}

	/**
	 * Set by addFileTask and reset by the worker as it takes each task.
	 */
	public static boolean taskAdded;

	/**
	 * Stores the file and host activity, then opens HomeSelectionActivity with request code 0;
	 * copyTo and moveTo build their task from the fileUri stored here.
	 */
	public void transferFile(Uri uri, Activity hostActivity) {
		activity = hostActivity;
		fileUri = uri;

		Intent intent = new Intent();
		intent.setClass(hostActivity, HomeSelectionActivity.class);
		intent.putExtra("url", uri);
		hostActivity.startActivityForResult(intent, 0);
	}

	/**
	 * Local files are handled at once. For a remote file, Facebook and Tweet first try the image
	 * cache; files over 10 MB are then refused with a dialog, a copy already in AppCache is opened
	 * directly, and any other file is downloaded by openRunnable behind a cancellable progress
	 * dialog.
	 */
	public void openFile(Uri uri, Activity hostActivity, long expectedFileSize, OpenType type) {
		activity = hostActivity;
		fileUri = uri;
		openType = type;

		if (uri.getScheme().equalsIgnoreCase("file")) {
			openFileInLocal(uri);
		} else {

			if (openType == OpenType.Facebook || openType == OpenType.Tweet) {
				String path = Setting.sharedInstance().getImageCachePath(uri);
				File fd = new File(path);
				if (fd.exists()) {
					openFileInLocal(Uri.fromFile(fd));
					return;
				}
			}

			// The limit is 10 × 1024 × 1024 = 10,485,760 bytes. expectedFileSize comes from the
			// caller, so a size of 0 or less always passes.
			if (expectedFileSize > 1024 * 1024 * 10) {
				if (openType == OpenType.Email) {
					Dialog dlg = new AlertDialog.Builder(hostActivity)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.tip)
							.setMessage(R.string.mail_fileislargerthan10mb)
							.setNegativeButton(R.string.dialog_button_ok, null)
							.create();
					dlg.show();
				} else {
					Dialog dlg = new AlertDialog.Builder(hostActivity)
							.setIcon(R.drawable.alert_dialog_icon)
							.setTitle(R.string.tip)
							.setMessage(R.string.fileislargerthan10mb)
							.setNegativeButton(R.string.dialog_button_ok, null)
							.create();
					dlg.show();
				}
			} else {
				
				// This path must match the one openRunnable writes and progressHandler opens:
				// cache dir, AppCache, host, then URI path.
				String tempFile = Setting.sharedInstance().getCacheDir() + "/AppCache/" + uri.getHost() + uri.getPath();
				File fd = new File(tempFile);
				if (fd.exists()) {
					openFileInLocal(Uri.fromFile(fd));
				} else {
				
                    String ok = Setting.getApplication().getResources().getString(R.string.dialog_button_ok);                    
                    String cancel = Setting.getApplication().getResources().getString(R.string.cancel);
					progressDlg = new ProgressDialog(activity);
					progressDlg.setMessage(Setting.sharedInstance().getResourceString(R.string.opening) + " " + fileUri.getPathSegments() + " ...");
					progressDlg.setIndeterminate(true);
					progressDlg.setCancelable(true);
					progressDlg
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								public void onCancel(DialogInterface dialog) {
									cancelDownloading = true;
								}

							});
					// Cleared before the thread starts, so a cancel from an earlier download does
					// not stop this one.
					cancelDownloading = false;
					new Thread(openRunnable).start();
					progressDlg.show();
				}
			}
		}
	}

	public void addFileTask(FileTask task) {
		taskAdded = true;
		if (task.getDestPath().toString().startsWith(task.getSourcePath().toString())) {
			Log.d(TAG, "");

		} else {
			synchronized (tasks) {
				tasks.add(task);
				task.setTitle(Setting
						.getLastPathComponent(task.getSourcePath().getPath()));
			}
			handler.sendEmptyMessage(MSG_LIST_CHANGED);
			
			// The flag is tested and set under the lock the worker holds when it finishes, so a
			// task added at that moment is run either by the finishing worker or by a new one.
			synchronized (tasks) {
				if (transferring == false) {
					transferring = true;
					new Thread(downloadRunnable).start();
				}
			}
		}
	}

	/**
	 * The source is the fileUri from the latest transferFile or openFile call.
	 */
	public void copyTo(Uri destUri) {
		FileTask task = new FileTask(fileUri, destUri);
		task.setAction(FileTask.ActionType.Copy);
		addFileTask(task);
	}

	public void moveTo(Uri destUri) {
		FileTask task = new FileTask(fileUri, destUri);
		task.setAction(FileTask.ActionType.Move);
		addFileTask(task);
	}
	
	public void setOnFolderChangedListener(OnUriPickedListener onFolderChangedListener) {
		this.onFolderChangedListener = onFolderChangedListener;
	}

}
