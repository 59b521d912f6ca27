package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * A popup menu item that directs to a URI that allows for the creation,
 * modification and viewing of a link.
 */
public interface IManageLinkAction extends IPopupMenuItem {
	
	/**
	 * Return the uri as string.
	 * @return the uri as a String
	 */
	public String getUri();
	
}
