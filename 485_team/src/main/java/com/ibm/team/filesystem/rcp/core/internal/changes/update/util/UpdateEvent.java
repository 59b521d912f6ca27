/*
 * Event that carries an update request's operation object and the wrappers it concerns, raised
 * from an event source under a given event type. UpdateManager.update queues one before it asks
 * any job for work.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.update.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateEvent;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IEventSource;

import java.util.Collection;

public class UpdateEvent extends Event implements IUpdateEvent{
    private static final long serialVersionUID = 1L;
    /**
     * Held as the reference the constructor was given.
     */
    Collection wrappers;
    Object operation;
    
    public UpdateEvent(IEventSource eventSource, String eventType,  Object operation,Collection wrappers) {
        super(eventSource, eventType);
        this.wrappers=wrappers;
        this.operation=operation;
    }

    @Override
    public Object getOperation() {
        return operation;
    }
    @Override
    public Collection getWrappers() {
        return wrappers;
    }
}
