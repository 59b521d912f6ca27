/*
 * Turns a set's change diffs into element-removed callbacks, passing each removed element to every
 * registered removal listener and ignoring additions. One internal set listener does this work. It
 * is attached to the set when the first removal listener arrives and detached once the list
 * empties, so the set is watched only while someone listens. fireElementRemoved does nothing, so
 * removals come only from the set.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.jface.labelProviders.IElementRemovedNotifier;
import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SetWithListenersToRemoveNotifier implements IElementRemovedNotifier{
    private ISetWithListeners set;
    private List listeners = new ArrayList();
    private ISetListener setListener = new ISetListener() {
        public void changed(SetDiff diff) {
            for (Object next : diff.getRemovals()) {
                fireRemoveEvent(next);
            }
        }
    };

    public SetWithListenersToRemoveNotifier(ISetWithListeners input) {
        set = input;
    }

    protected void fireRemoveEvent(Object next) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            IElementRemovedListener next1 = (IElementRemovedListener) iter.next();
            next1.handleElementRemoved(next);
        }
    }
    public void addElementRemovedListener(IElementRemovedListener listener) {
        // An empty list means the set listener is not attached, so it is registered before the
        // first removal listener is stored.
        if (listeners.isEmpty()) {
            set.addListener(setListener);
        }
        // Skipping duplicates means a listener added twice still gets each removal once.
        if ( ! listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /*
     * @see com.ibm.team.jface.labelProviders.IElementRemovedNotifier#fireElementRemoved(java.lang.Object)
     */
    public void fireElementRemoved(Object element) {
        // Ignored.
    }

    /*
     * @see com.ibm.team.jface.labelProviders.IElementRemovedNotifier#removeAllRemoveListeners()
     */
    public void removeAllRemoveListeners() {
        // Returning early when empty avoids detaching a set listener that is not attached.
        if (listeners.isEmpty()) {
            return;
        }
        listeners.clear();        
        set.removeListener(setListener);
    }

    /*
     * @see com.ibm.team.jface.labelProviders.IElementRemovedNotifier#removeElementRemoveListener(com.ibm.team.jface.labelProviders.IElementRemovedListener)
     */
    public void removeElementRemoveListener(IElementRemovedListener listener) {
        if (listeners.isEmpty()) {
            return;
        }
        listeners.remove(listener);
        // Detaching only after the last listener leaves mirrors the attach in
        // addElementRemovedListener.
        if (listeners.isEmpty()) {
            set.removeListener(setListener);            
        }
    }
}
