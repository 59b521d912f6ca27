package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIListener;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIObserver;

import java.util.ArrayList;

/**
 * Class provides an implementation for use by the observer pattern to notify
 * listeners of changes to the ui based on event notifications from the server
 * 
 * 
 */
public class SysDefUIObserverImpl implements ISysDefUIObserver {

	/**
	 * Listeners are kept in registration order. Each one is held at most once because addListener
	 * ignores duplicates.
	 */
	ArrayList<ISysDefUIListener> listeners = new ArrayList<ISysDefUIListener>();

	public void addListener(ISysDefUIListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ISysDefUIListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void notify(ISystemDefinition sysDef) {
		// Listeners are called in the order they were added, on the calling thread.
		for (ISysDefUIListener listener : listeners) {
			listener.processEvent(sysDef);
		}
	}
}
