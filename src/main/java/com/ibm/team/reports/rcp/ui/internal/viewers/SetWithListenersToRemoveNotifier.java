/*
 * Passes each element removed from an ISetWithListeners on to registered IElementRemovedListeners.
 * The inner set listener is attached to the set when the first listener registers and detached
 * when the list empties or is cleared. Each removal in a change diff reaches every listener in
 * registration order.
 */
package com.ibm.team.reports.rcp.ui.internal.viewers;

import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.reports.rcp.ui.internal.utils.SetDiff;
import com.ibm.team.reports.rcp.ui.viewers.ISetWithListeners;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementor of an IElementRemovedNotifier that forwards on notifications whenever a set observable notifies its listeners.
 */
public final class SetWithListenersToRemoveNotifier implements IElementRemovedNotifier {
	private ISetWithListeners set;
	/**
	 * Registered listeners, without duplicates; whether it is empty decides whether setListener is
	 * attached to the set.
	 */
	private List listeners = new ArrayList();

	public SetWithListenersToRemoveNotifier(ISetWithListeners input) {
		this.set = input;
	}

	private ISetListener setListener = new ISetListener() {

		// Additions in the diff are ignored; each removed element gives one fireRemoveEvent call.
		public void changed(SetDiff diff) {
			Iterator iter = diff.getRemovals().iterator();
			while (iter.hasNext()) {
				Object next = iter.next();
				fireRemoveEvent(next);
			}
		}
	};

	protected void fireRemoveEvent(Object next) {
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			IElementRemovedListener next2 = (IElementRemovedListener) iter.next();
			next2.handleElementRemoved(next);

		}

	}

	public void addElementRemovedListener(IElementRemovedListener listener) {
		// Attaching only on the first registration keeps the set listener from being added twice.
		if (listeners.isEmpty()) {
			set.addListener(setListener);
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void fireElementRemoved(Object element) {
		// does nothing
	}

	public void removeAllRemoveListeners() {
		if (listeners.isEmpty())
			return;
		listeners.clear();
		set.removeListener(setListener);
	}

	public void removeElementRemoveListener(IElementRemovedListener listener) {
		if (listeners.isEmpty())
			return;
		listeners.remove(listener);
		// Detaching after the last removal mirrors the attach in addElementRemovedListener.
		if (listeners.isEmpty())
			set.removeListener(setListener);
	}

}
