package com.beltevia.mobilelite.view;

import android.text.TextUtils;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.configurations.PasswordEnteredListener;

/**
 * The password callback
 */
final class PasswordPromptListener implements PasswordEnteredListener {

	/** The owner */
	final SearchDeviceView owner;
	/** The position of network selected */
	final int position; 
	
	/**
	 * Constructs the instance with owner and position
	 * 
	 * @param owner The owner
	 * @param position The selection
	 */
	PasswordPromptListener(final SearchDeviceView owner, final int position){
		this.owner = owner;
		this.position = position;
	}
	
	/* (non-Javadoc)
	 * @see com.beltevia.mobilelite.configurations.PasswordEnteredListener#onPasswordEntered(java.lang.String)
	 */
	@Override
	public final void onPasswordEntered(String password) {
		// Null and empty passwords both show an error dialog and never connect. Any other text,
		// even spaces only, goes to the owner with the stored position.
		if(TextUtils.isEmpty(password)){
			MessageDialog.create(owner.getContext(), R.string.error, R.string.password_is_empty).show();
		} else {		
			SearchDeviceView.connectWithPassword(owner, position, password);
		}
	}
}
