/*
 * A plain holder for one copy or move job: its source and destination Uris, a list of item Uris,
 * total and transferred byte counts, progress, title, state and action. A new task starts as
 * NotStart with action Copy. Nothing here computes progress from the sizes or changes the state;
 * callers set every value.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class FileTask {
	
	public enum FileTaskState{
		NotStart,
		Transferring,
		Completed
	}
	
	public enum ActionType{
		Copy,
		Move,
		None
	}
	
	private long totalSize;
	private long transferredSize;
	private double progress;
	private String title;
	/**
	 * Created empty in the constructor; getItems returns this same list, so callers add the task's
	 * items through it.
	 */
	private List<Uri> items;
	private Uri sourcePath;
	private Uri destPath;
	private FileTaskState state;
	private ActionType action;
	public FileTask(Uri sourcePath, Uri destPath){
		this.items = new ArrayList<Uri>();
		this.sourcePath = sourcePath;
		this.destPath = destPath;
		state = FileTaskState.NotStart;
		action = ActionType.Copy;
	}
	public Uri getDestPath() {
		return destPath;
	}
	public List<Uri> getItems() {
		return items;
	}
	public Uri getSourcePath() {
		return sourcePath;
	}
	public FileTaskState getState() {
		return state;
	}
	public void setState(FileTaskState state) {
		this.state = state;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ActionType getAction() {
		return action;
	}
	public void setAction(ActionType action) {
		this.action = action;
	}
	public double getProgress() {
		return progress;
	}
	public void setProgress(double progress) {
		this.progress = progress;
	}
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	public long getTransferredSize() {
		return transferredSize;
	}
	public void setTransferredSize(long transferredSize) {
		this.transferredSize = transferredSize;
	}
	

}
