/*
 * Treats a null or zero-length string as empty; whitespace counts as content.
 */
package com.beltevia.mobilelite.common;

public final class Utils {
	public static boolean stringIsEmpty(String content) {
		if (content == null)
			return true;

		if (content.length() == 0)
			return true;

		return false;
	}	
}
