/*
 * Layers a separate group of listeners over a parent selection service, so a client can register
 * and drop all its listeners at once. For each type it keeps a local listener list and registers
 * one shared forwarding listener with the parent. Parent notifications are relayed to that type's
 * local list, and selections are read straight from the parent.
 */
package com.ibm.team.repository.rcp.ui.internal.selection;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class SubTypedSelectionService implements ITypedSelectionService {

    private ITypedSelectionService parent;
    private Map mapClassOntoChangeListenerList = new HashMap();
    private IChangeListener listener = new IChangeListener() {
        public void changed(Object source, Object property) {
            // The source is the selection type, which the parent passes when it notifies.
            Class c = (Class)source;
            ChangeListenerList listeners = (ChangeListenerList) mapClassOntoChangeListenerList.get(c);
            if (listeners != null)
                listeners.notifyListeners(c, property);
        }
    };

    public SubTypedSelectionService(ITypedSelectionService parent) {
        this.parent = parent;
    }

    public void addListener(Class selectionType, IChangeListener l) {
        ChangeListenerList listeners = (ChangeListenerList) mapClassOntoChangeListenerList.get(selectionType);
        if (listeners == null) {
            listeners = new ChangeListenerList();
            mapClassOntoChangeListenerList.put(selectionType, listeners);
            // The parent sees one forwarding listener per type, added along with the first local
            // listener.
            parent.addListener(selectionType, listener);
        }
        listeners.add(l);
    }

    public void removeListener(Class selectionType, IChangeListener l) {
        ChangeListenerList listeners = (ChangeListenerList) mapClassOntoChangeListenerList.get(selectionType);
        if (listeners != null) {
            listeners.remove(l);
            if (listeners.isEmpty()) {
                mapClassOntoChangeListenerList.remove(selectionType);
                // The forwarding listener is removed from the parent once the type has no local
                // listeners.
                parent.removeListener(selectionType, listener);
            }
        }
    }

    /**
     * Unregisters the forwarding listener for every type still held and forgets all local
     * listeners without notifying them.
     */
    public void dispose() {
        for (Iterator iter = mapClassOntoChangeListenerList.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            Class c = (Class)entry.getKey();
            parent.removeListener(c, listener);
        }
        mapClassOntoChangeListenerList.clear();
    }

    public Collection getSelection(Class selectionType) {
        return parent.getSelection(selectionType);
    }
}
