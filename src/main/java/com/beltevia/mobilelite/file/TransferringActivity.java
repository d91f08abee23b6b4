package com.beltevia.mobilelite.file;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Opened from the transfer notification: lists FileHandle's queued tasks, each with its title and
 * the running task's percent, and follows the queue while the screen is shown.
 */
public class TransferringActivity extends Activity implements TransferringTaskListener {
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		setContentView(list);
	}

	@Override
	protected void onStart() {
		super.onStart();
		transferringListChanged();
		FileHandle.sharedInstance().addTransferringTaskListener(this);
	}

	@Override
	protected void onStop() {
		FileHandle.sharedInstance().removeTransferringTaskListener(this);
		super.onStop();
	}

	public void transferringListChanged() {
		adapter.clear();
		synchronized (FileHandle.sharedInstance().getTasks()) {
			for (FileTask task : FileHandle.sharedInstance().getTasks()) {
				adapter.add(task.getTitle() + "  " + (int) (task.getProgress() * 100) + "%");
			}
		}
	}

	public void transferringStatusChanged(FileTask task) {
		transferringListChanged();
	}
}
