package com.ibm.team.repository.service.internal.counters;

import java.io.PrintWriter;

/**
 * Base interface for counters.  
 */
public interface ICounter
{
    /**
     * @return counter group name
     */
    public abstract String getGroup();
    
    /**
     * @return counter name
     */
    public abstract String getName();
    
    /**
     * @return counter facet
     */
    public abstract String getFacet();

    /**
     * @return an id unique to this counter instance, while clones share group, name and facet
     */
    public abstract String getId();
    
    /**
     * Write a grouping of count information about this counter to the provided print writer.
     * Useful for diagnostic purposes, i.e. to make it easier to interpret the meaning of the information
     * shown on a page listing all registered counters for a running server.
     * @param writer a {@link PrintWriter} onto which to write counter data
     */
    public abstract void writeCounterDataOn(PrintWriter writer);
}
