/*
 * Shows a dialog asking for a new folder name. The layout and buttons are wired in the
 * constructor, so the views exist as soon as the dialog is built. OK dismisses the dialog, then
 * passes the trimmed text to the NewFolderListener if one was given. Cancel only dismisses.
 */
package com.beltevia.mobilelite.file;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beltevia.mobilelite.R;

public class NewFolderDialog extends Dialog{

	private EditText text_folder;
	private NewFolderListener newFolderListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public NewFolderDialog(Context context,NewFolderListener listener) {
		// The dialog uses the R.style.dialog theme.
		super(context,R.style.dialog);
		newFolderListener = listener;
		setContentView(R.layout.dialog_new_folder);
		text_folder = (EditText)findViewById(R.id.text_folder);
		
		Button button_copy_cancel = (Button)findViewById(R.id.button_cancel);
		button_copy_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button button_copy_ok= (Button)findViewById(R.id.button_ok);
		button_copy_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(newFolderListener != null){
					// Leading and trailing spaces are trimmed, and an empty name is passed on as
					// it is.
					newFolderListener.NewFolderChoosed(text_folder.getText().toString().trim());
				}
			}
		});
	}
	
	public interface NewFolderListener{
		 public void NewFolderChoosed(String folderName);
	 }
}
