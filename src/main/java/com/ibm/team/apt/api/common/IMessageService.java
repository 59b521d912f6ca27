package com.ibm.team.apt.api.common;

import com.ibm.jdojo.lang.DojoObject;

public interface IMessageService {
	
	/**
	 * Token returned by showMessage and handed back to hideMessage to name the dialog to close.
	 */
	public static class MessageHandle extends DojoObject {
		private static int fgIdPool = 0;
		private final int fId;
		
		public MessageHandle() {
			// Each new handle takes the next value of one shared static counter. Ids start at 0
			// and rise by one per handle.
			fId = fgIdPool++;
		}
		
		public int getId() {
			return fId;
		}
	}
	
	/**
	 * Opens a dialog with the specified message.
	 * 
	 * @param message
	 * @return identifier for the dialog
	 */
	public MessageHandle showMessage(Status message);
	
	/**
	 * Closes a dialog as previously opened by {@link #showMessage(Status)} using a unique identifier.
	 * 
	 * @param handle
	 */
	public void hideMessage(MessageHandle handle, boolean controlled);
	
	/**
	 * Closes all opened dialogs.
	 */
	public void hideAllMessages(boolean controlled);

}
