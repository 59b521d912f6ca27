/*
 * Broadcasts resource-unregistered events to listeners through one shared INSTANCE. Registration
 * skips a listener that is already present by equals, and notification calls the listeners in
 * registration order.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IResourceEventListener;

import java.util.ArrayList;
import java.util.List;

public class ResourceEventDispatcher {
	public static final ResourceEventDispatcher INSTANCE = new ResourceEventDispatcher();
	private List<IResourceEventListener> listeners;
	
	ResourceEventDispatcher() {
		this.listeners = new ArrayList<IResourceEventListener>();
	}
	
	public void registerResourceEventListener(IResourceEventListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}
	
	public void unregisterResourceEventListener(IResourceEventListener listener) {
		this.listeners.remove(listener);
	}

	public void notifyResourceUnregistered(String resourceId) {
		for (IResourceEventListener listener: this.listeners) {
			// An exception thrown by a listener propagates out of this loop, and the remaining
			// listeners are not called.
			listener.onResourceUnregistered(resourceId);
		}
	}
}
