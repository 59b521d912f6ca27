/*
 * Keeps a set of element-removed listeners and tells each of them when an element goes away.
 * Adding, removing and clearing all lock the set. Firing copies the set while holding the lock and
 * then calls each listener outside it, so a listener may add or remove listeners during its
 * callback. Because the set is a HashSet, listeners are called in no set order.
 */
package com.ibm.team.jface.labelProviders;

import java.util.HashSet;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

public class ElementRemovedNotifierImpl implements IElementRemovedNotifier {

	HashSet fListeners = new HashSet();

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.labelProviders.IElementRemovedNotifier#fireElementRemoved(java.lang.Object)
	 */
	public void fireElementRemoved(final Object element) {
		// A null element fires no event at all.
		if (element == null)
			return;
		
		IElementRemovedListener[] listenerCopy = null;
		// Taking the copy under the lock keeps the loop below off the shared set, so changes made
		// while firing don't disturb it.
		synchronized( fListeners) {
			listenerCopy = (IElementRemovedListener[]) fListeners.toArray( new IElementRemovedListener[fListeners.size()]);
		}
		
		for (int i = 0; i < listenerCopy.length; i++) {
			final IElementRemovedListener listener = listenerCopy[i];
			// Each listener runs in its own SafeRunner call, so the loop continues after one
			// throws.
			SafeRunner.run(new ISafeRunnable() {
				public void handleException(Throwable exception) {
					// A failing listener must not stop the remaining listeners.
				}
				public void run() throws Exception {
					listener.handleElementRemoved(element);
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.labelProviders.IElementRemovedNotifier#addElementRemovedListener(com.ibm.team.jface.labelProviders.IElementRemovedListener)
	 */
	public void addElementRemovedListener(IElementRemovedListener listener) {
		synchronized(fListeners) {
			// HashSet ignores duplicates: a listener added twice is notified once, and a single
			// remove drops it.
			fListeners.add( listener);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.labelProviders.IElementRemovedNotifier#removeElementRemoveListener(com.ibm.team.jface.labelProviders.IElementRemovedListener)
	 */
	public void removeElementRemoveListener(IElementRemovedListener listener) {
		synchronized(fListeners) {
			fListeners.remove( listener);
		}
	}

	public void removeAllRemoveListeners() {
		synchronized(fListeners) {
			fListeners.clear();
		}
	}
}
