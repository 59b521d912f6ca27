/*
 * Keeps a lazily created list of change listeners, guarded by the instance lock, and sends event
 * batches to them. add creates the list on first use, and remove or removeAll set it back to null,
 * so null means no listeners. notifyListeners copies the list inside the lock and calls each
 * listener outside it. A RuntimeException from one listener is logged, and the remaining listeners
 * still run.
 */
package com.ibm.team.repository.rcp.core.internal;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for keeping and notifying change listeners.
 * @noimplement This class is not intended to be implemented by clients.
 */
public final class ChangeListenerList<SourceType, EventType> {

    /**
     * This is null whenever the list would be empty. Duplicates are kept, so a listener added
     * twice is notified twice.
     */
    private List<IChangeListener<SourceType, EventType>> listeners;

    public ChangeListenerList() {
        listeners= null;
    }

    public void add(IChangeListener<SourceType, EventType> listener) {
        synchronized (this) {
            if (listeners == null) {
                listeners= new ArrayList<IChangeListener<SourceType, EventType>>();
            }
            listeners.add(listener);
        }
    }
    
    public void removeAll() {
        synchronized (this) {
            listeners = null;
        }
    }

    public void remove(IChangeListener<SourceType, EventType> listener) {
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            // Only the first equal entry is removed.
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                listeners= null;
            }
        }
    }

    public void notifyListeners(SourceType source, List<EventType> events) {
        IChangeListener<SourceType, EventType>[] listenerArray;
        
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            // Listeners that add or remove listeners during callbacks don't change this round's
            // array.
            listenerArray = listeners.toArray(new IChangeListener[listeners.size()]);
        }
        
        for (int i = 0; i < listenerArray.length; i++) {
            IChangeListener<SourceType, EventType> listener= listenerArray[i];
            try {
                listener.changed(source, events);
            } catch (RuntimeException e) {
                RepositoryRcpCorePlugin.log(StatusUtil.newStatus("com.ibm.team.repository.rcp.core", e));
            }
        }
    }
    
    public boolean isEmpty() {
        if (listeners == null) {
            return true;
        }
        return false;
    }

}
