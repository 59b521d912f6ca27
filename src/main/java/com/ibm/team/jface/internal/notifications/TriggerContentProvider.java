package com.ibm.team.jface.internal.notifications;

import com.ibm.team.foundation.rcp.core.internal.notification.EventCategory;
import com.ibm.team.foundation.rcp.core.internal.notification.EventType;
import com.ibm.team.foundation.rcp.core.internal.notification.NotificationManager;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the notification triggers table: the input is the event type or event
 * category selected in the events tree, and the elements are the triggers configured for it.
 */
public class TriggerContentProvider implements IStructuredContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof EventType)
			return NotificationManager.getInstance().getTriggerForType((EventType) inputElement);
		if (inputElement instanceof EventCategory)
			return NotificationManager.getInstance().getTriggerForCategory((EventCategory) inputElement);
		return NO_ELEMENTS;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the input is read on each request
	}

	public void dispose() {
		// nothing to release
	}
}
