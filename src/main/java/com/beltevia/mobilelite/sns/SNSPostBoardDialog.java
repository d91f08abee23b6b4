package com.beltevia.mobilelite.sns;

import android.app.Activity;
import android.net.Uri;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.view.SingleInputDialog;
import com.beltevia.mobilelite.view.TextInputListener;

/**
 * The message box of a post: the program's one-line text dialog (SingleInputDialog), titled with
 * the name of the picture to post. The submitted text goes to the OnPostListener.
 */
public class SNSPostBoardDialog {

	public interface OnPostListener extends TextInputListener {
		void onPost(String message);

		@Override
		default void onInputSubmitted(String message) {
			onPost(message);
		}
	}

	private final SingleInputDialog dialog;

	public SNSPostBoardDialog(Activity activity, OnPostListener listener, Uri uri) {
		dialog = new SingleInputDialog(activity);
		dialog.titleLabel.setText(uri.getLastPathSegment());
		dialog.subtitleLabel.setText(R.string.postMessage);
		dialog.doneButton.setText(R.string.post);
		dialog.setListener(listener);
	}

	public void show() {
		dialog.show();
	}
}
