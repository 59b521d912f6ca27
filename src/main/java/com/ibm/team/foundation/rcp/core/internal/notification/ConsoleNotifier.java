/*
 * Prints each notification to standard output as a bracketed category and type line, followed by
 * the title and the message on their own lines; the trigger id is not printed.
 */
package com.ibm.team.foundation.rcp.core.internal.notification;

import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.foundation.rcp.core.notification.Notifier;

public class ConsoleNotifier extends Notifier {

	/** the id of this notifier */
	public static final String ID= "com.ibm.team.foundation.rcp.core.notifier.ConsoleNotifier"; //$NON-NLS-1$

	/*
	 * @see Notifier#notify(java.lang.String, java.lang.String, java.lang.String, com.ibm.team.foundation.rcp.core.notification.NotificationInfo)
	 */
	public void notify(String eventCategoryId, String eventTypeId, String triggerId, NotificationInfo notification) {
		StringBuffer buffer= new StringBuffer();
		
		// A null category or type id is appended as the text "null".
		buffer.append("[Category: ").append(eventCategoryId).append(" | Type: ").append(eventTypeId).append("]\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The notification itself must not be null, since its getters are called without a check.
		if (notification.getTitle() != null) {
			 buffer.append(notification.getTitle()).append("\n"); //$NON-NLS-1$
		}
		
		if (notification.getMessage() != null) {
			buffer.append(notification.getMessage()).append("\n"); //$NON-NLS-1$
		}

		// println adds one more line break after the trailing one already in the buffer.
		System.out.println(buffer);
	}
}
