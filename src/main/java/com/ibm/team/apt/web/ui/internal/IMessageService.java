/*
 * Shows Status messages and hides them one at a time or all at once, using handles.
 */
package com.ibm.team.apt.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;

public interface IMessageService {	
	MessageHandle showMessage(Status status);
	
	void hideMessage(MessageHandle handle);
	
	void hideAllMessages();
	
	class MessageHandle extends DojoObject {
		/**
		 * The counter is shared by every handle, so handles get ids in creation order: 0, then 1,
		 * and so on.
		 */
		private static int fgIdPool= 0;
		private final int fId= fgIdPool++;
		public int getId() {
			return fId;
		}
	}
}
