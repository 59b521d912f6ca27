package com.ibm.team.repository.rcp.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The change listeners of an object, and their notification.
 * <p>
 * Listeners may be added and removed while they are being notified; a notification goes to the
 * listeners there were when it began.
 */
public final class ChangeListenerList<SourceType, EventType> {

	private final List<IChangeListener<SourceType, EventType>> listeners = new CopyOnWriteArrayList<IChangeListener<SourceType, EventType>>();

	public void add(IChangeListener<SourceType, EventType> listener) {
		listeners.add(listener);
	}

	public void remove(IChangeListener<SourceType, EventType> listener) {
		listeners.remove(listener);
	}

	public void removeAll() {
		listeners.clear();
	}

	public boolean isEmpty() {
		return listeners.isEmpty();
	}

	/**
	 * Tells each listener of the change. A listener that fails does not keep the others from
	 * being told; the first failure is thrown once all have been.
	 */
	public void notifyListeners(SourceType source, EventType event) {
		RuntimeException failure = null;
		for (IChangeListener<SourceType, EventType> listener : listeners) {
			try {
				listener.changed(source, event);
			} catch (RuntimeException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
