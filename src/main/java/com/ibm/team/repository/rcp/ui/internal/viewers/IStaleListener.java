/*
 * Receives the stale flag reported for a given source object.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

public interface IStaleListener {
    public void setStale(Object source, boolean stale); 
}
