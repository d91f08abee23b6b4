/*
 * Callback that receives the position of the row tapped in a ChoiceDialog.
 */
package com.beltevia.mobilelite.configurations;

public interface ChoiceListener {

	void onItemSelected(int index);
	
}
