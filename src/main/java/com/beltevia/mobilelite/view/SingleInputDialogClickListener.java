package com.beltevia.mobilelite.view;

import android.view.View;

/**
 * The click listener used for SingleInput Dialog 
 * 
 * @see SingleInputDialog
 */
final class SingleInputDialogClickListener implements View.OnClickListener {

	/** The owner dialog */
	final SingleInputDialog owner;
	
	/**
	 * Constructs the instance with the owner
	 * 
	 * @param owner The owner
	 */
	SingleInputDialogClickListener(final SingleInputDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// The text is read before the listener runs. The dialog is dismissed afterwards in every
		// case, even on empty input or with no listener.
		final String input = owner.input.getText().toString();
		// invoke listener
		if (owner.listener != null) {
			owner.listener.onInputSubmitted(input);
		}
		
		owner.dismiss();
	}
}
