/*
 * Serializable snapshot of Setting's two user flags, written to and read from Setting.db. A fixed
 * serialVersionUID keeps saved files readable while the fields stay compatible.
 */
package com.beltevia.mobilelite.common;

import java.io.Serializable;

public class UserSetting implements Serializable{ 
	private static final long serialVersionUID = -4369192292574812434L;
	private boolean noVideoSizeWarning;
	private boolean showHelpManual;
	
	public boolean isNoVideoSizeWarning() {
		return noVideoSizeWarning;
	}
	
	public void setNoVideoSizeWarning(boolean noVideoSizeWarning) {
		this.noVideoSizeWarning = noVideoSizeWarning;
	}

	public boolean isShowHelpManual() {
		return showHelpManual;
	}

	public void setShowHelpManual(boolean showHelpManual) {
		this.showHelpManual = showHelpManual;
	}	 	
}
