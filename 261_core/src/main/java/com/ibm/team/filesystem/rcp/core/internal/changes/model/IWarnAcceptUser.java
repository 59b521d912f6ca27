/*
 * Receives the collection of accept events that failed.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.Collection;

public interface IWarnAcceptUser {
	public void setEventsForFailures(Collection<AcceptEvent> events);
	
}
