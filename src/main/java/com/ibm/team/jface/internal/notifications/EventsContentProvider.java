package com.ibm.team.jface.internal.notifications;

import com.ibm.team.foundation.rcp.core.internal.notification.EventCategory;
import com.ibm.team.foundation.rcp.core.internal.notification.EventType;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the notification events tree: the input is the array of event categories,
 * and each category holds its event types.
 */
public class EventsContentProvider implements ITreeContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof EventCategory[])
			return (EventCategory[]) inputElement;
		return NO_ELEMENTS;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof EventCategory)
			return ((EventCategory) parentElement).getEventTypes();
		return NO_ELEMENTS;
	}

	public Object getParent(Object element) {
		if (element instanceof EventType)
			return ((EventType) element).getCategory();
		return null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof EventCategory && ((EventCategory) element).hasTypes();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the input is read on each request
	}

	public void dispose() {
		// nothing to release
	}
}
