package com.ibm.team.repository.rcp.core.internal;

import java.util.List;

/**
 * A generic change listener interface
 */
public interface IChangeListener<SourceType, EventType> {

    /**
     * Called once per notification with the source and its whole batch of events.
     */
    void changed(SourceType source, List<EventType> event);
    
}
