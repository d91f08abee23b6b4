/*
 * Shows a share dialog with open, email, Facebook and tweet buttons; each button's listener
 * dismisses the dialog and reports its ShareType to the ShareOptionListener, if one is set.
 */
package com.beltevia.mobilelite.file;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.beltevia.mobilelite.R;

public final class ShareDialog extends Dialog {
  ShareOptionListener listener;
  View openButton, emailButton, facebookButton, tweetButton;

  public ShareDialog(Context context) {
		super(context, R.style.DialogTheme);
		setContentView(R.layout.dlg_share_view);
		openButton = findViewById(R.id.button_open);
		emailButton = findViewById(R.id.button_email);
		facebookButton = findViewById(R.id.button_facebook);
		tweetButton = findViewById(R.id.button_tweet);
		// The Facebook and tweet buttons are hidden but still wired, so only open and email are
		// offered.
		facebookButton.setVisibility(View.GONE);
      tweetButton.setVisibility(View.GONE);
		openButton.setOnClickListener(new OpenClickListener(this));
		emailButton.setOnClickListener(new EmailClickListener(this));
		facebookButton.setOnClickListener(new FacebookClickListener(this));
		tweetButton.setOnClickListener(new TweetClickListener(this));
	}

  /**
   * The click listeners read this field when tapped, so it may be set after construction.
   */
  public final void setListener(ShareOptionListener l) {
      listener = l;
  }
}
