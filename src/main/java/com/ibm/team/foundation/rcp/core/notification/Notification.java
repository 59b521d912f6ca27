/*
 * Gives callers a static entry point that hands a notification, keyed by event type id, to the
 * shared NotificationManager instance.
 */
package com.ibm.team.foundation.rcp.core.notification;

import com.ibm.team.foundation.rcp.core.internal.notification.NotificationManager;

public class Notification {
	
	private Notification() {
		
	}
	
	public static void send(String eventTypeId, NotificationInfo info) {
		NotificationManager.getInstance().sendNotification(eventTypeId, info);
	}
}
