package com.beltevia.mobilelite.view;

/**
 * The listener of the text field
 */
public interface TextInputListener {
	
	/**
	 * Called when done button is clicked
	 * 
	 * @param newName The text input 
	 */	
	void onInputSubmitted(final String newName);
}
