/*
 * Passes work item change notifications on to registered listeners inside the plug-in's runInUI
 * helper. Listeners live in two places: fListeners receives every event, while
 * fAttributeListenerMap ties an attribute identifier to a ListenerList that is notified only when
 * that identifier appears in the event. For value changes the identifiers come from the changed
 * attributes, and for dependency changes from the affected dependents. General listeners are
 * notified first, then the per-attribute lists in event order. A listener that throws is removed
 * from the list it was called through, and a non-OK status from the helper is logged.
 */
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * A listener that receives Work Item changes, with UI thread synchronization.
 */
public class UIWorkItemListener implements IWorkItemListener {
	/**
	 * Listeners notified of every change, whatever attributes it touches.
	 */
	private ListenerList fListeners;
	/**
	 * Maps an attribute identifier to its ListenerList; entries are created lazily and are never
	 * removed, even when their list becomes empty.
	 */
	private Map fAttributeListenerMap;

	public UIWorkItemListener() {
		fListeners = new ListenerList();
		fAttributeListenerMap = new HashMap();
	}
	
	/**
	 * Creates a new UI Work Item Listener set with the passed listener
	 * 
	 * @param listener The listener listening to Work Items
	 */
	public UIWorkItemListener(IWorkItemListener listener) {
		this();
		addListener(listener);
	}

	/**
	 * Creates a new UI Work Item Listener set with the passed listener,
	 * listening only when attributes with the passed identifier value changes 
	 * @param listener
	 * @param attributeIdentifier
	 */
	public UIWorkItemListener(IWorkItemListener listener, String attributeIdentifier) {
		this();
		addListener(listener, attributeIdentifier);
	}
	
	/**
	 * Creates a new UI Work Item Listener set with the passed listener,
	 * listening only when attributes having an identifier from the passed array changes 
	 * @param listener
	 * @param attributeIdentifiers
	 */
	public UIWorkItemListener(IWorkItemListener listener, String[] attributeIdentifiers) {
		this();
		// A null array throws NullPointerException; an empty array registers nothing, so the
		// listener never hears any event.
		for(int i=0; i<attributeIdentifiers.length; i++) {
			addListener(listener, attributeIdentifiers[i]);
		}
	}
	
	public void addListener(IWorkItemListener listener) {
		fListeners.add(listener);
	}
	
	public void removeListener(IWorkItemListener listener) {
		fListeners.remove(listener);
	}
	
	public void addListener(IWorkItemListener listener, String attributeIdentifier) {
		// Passing true creates and stores an empty list the first time an identifier is seen.
		ListenerList listeners = getListeners(fAttributeListenerMap, attributeIdentifier, true);
		listeners.add(listener);
	}

	public void removeListener(IWorkItemListener listener, String attributeIdentifier) {
		// Passing false avoids creating a map entry just to remove from it; an unknown identifier
		// is a no-op.
		ListenerList listeners = getListeners(fAttributeListenerMap, attributeIdentifier, false);
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	public void workItemAttributeChanged(final WorkItemChangeEvent event) {
		IStatus status = WorkItemRCPUIPlugin.runInUI(Messages.UIWorkItemListener_UI_WORKITEM_NOTIFICATION, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				fireWorkItemAttributeChanged(fListeners, event);
				// A listener registered both generally and for a changed attribute is called
				// twice. One registered under two changed attributes is called once for each.
				String[] attributes = event.getChangedAttributes();
				for(int i=0; i<attributes.length; i++) {
					ListenerList listenerList = getListeners(fAttributeListenerMap, attributes[i], false);
					if (listenerList != null) {
						fireWorkItemAttributeChanged(listenerList, event);
					}
				}
			}
			
			private void fireWorkItemAttributeChanged(final ListenerList listenerList, final WorkItemChangeEvent event) {
				// Iterates over a snapshot array, so removals made in handleException do not
				// disturb this loop.
				Object[] listeners = listenerList.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					final IWorkItemListener listener = (IWorkItemListener) listeners[i];
	                ISafeRunnable runnable = new ISafeRunnable() {
						public void run() throws Exception {
							listener.workItemAttributeChanged(event);
						}
	
						// The failing listener is dropped only from this list, so its
						// registrations elsewhere stay active.
						public void handleException(Throwable exception) {
							listenerList.remove(listener);
						}
					};
					SafeRunner.run(runnable);
				}
			}
        }, null);
		
		// Covers failures of the helper itself; listener exceptions are already handled by
		// SafeRunner.
		if (!status.isOK()) {
		    WorkItemRCPUIPlugin.getDefault().log(status);
		}
	}
	
	public void workItemAttributeDependencyChanged(final WorkItemChangeEvent event) {
        IStatus status = WorkItemRCPUIPlugin.runInUI(Messages.UIWorkItemListener_UI_WORKITEM_NOTIFICATION, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				fireAttributeDependencyChanged(fListeners, event);
				// Dependency events are routed by affected dependents rather than by changed
				// attributes.
				String[] dependents = event.getAffectedDependents();
				for(int i=0; i<dependents.length; i++) {
					ListenerList listenerList = getListeners(fAttributeListenerMap, dependents[i], false);
					if (listenerList != null) {
						fireAttributeDependencyChanged(listenerList, event);
					}
				}
			}
			
			private void fireAttributeDependencyChanged(final ListenerList listenerList, final WorkItemChangeEvent event) {
				Object[] listeners = listenerList.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					final IWorkItemListener listener = (IWorkItemListener) listeners[i];
	                ISafeRunnable runnable = new ISafeRunnable() {
						public void run() throws Exception {
							listener.workItemAttributeDependencyChanged(event);
						}
	
						public void handleException(Throwable exception) {
							listenerList.remove(listener);
						}
					};
					SafeRunner.run(runnable);
				}
			}
        }, null);
        
        if (!status.isOK()) {
            WorkItemRCPUIPlugin.getDefault().log(status);
        }
	}
	
	
	/**
	 * Returns the list for the identifier, or null when none exists and create is false.
	 */
	private ListenerList getListeners(Map listenerMap, String attributeIdentifier, boolean create) {
		ListenerList listeners = (ListenerList) listenerMap.get(attributeIdentifier);
		if (listeners == null && create) {
			listeners = new ListenerList();
			listenerMap.put(attributeIdentifier, listeners);
		}
		return listeners;
	}

}
