package com.ibm.team.workitem.rcp.core.internal.bugzilla;

/**
 * Interface to a retrieval strategy using CQ as the technical base
 * 
 */
public interface ICQRetrievalStrategy extends IBugRetrievalStrategy {

	// No newly defined methods
	// The interface is used for typing purposes only.
}
