/*
 * Callback for the copy-or-move choice, where isMove is true for move and false for copy.
 */
package com.beltevia.mobilelite.file;

public abstract interface OperationListener {
	public abstract void onOperationResult(boolean isMove);
}
