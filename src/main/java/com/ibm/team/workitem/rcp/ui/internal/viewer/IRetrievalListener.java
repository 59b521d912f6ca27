/*
 * Callback handed a RetrievalEvent when retrieval status changes.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

public interface IRetrievalListener {
	
	public void statusChanged(RetrievalEvent event);

}
