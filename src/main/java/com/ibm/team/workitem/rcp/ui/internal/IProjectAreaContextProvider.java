package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * Lets a subject name the project area that scopes its searches, or null for none.
 */
public interface IProjectAreaContextProvider {
	
	/**
	 * Returns the project area handle which corresponds to the provided subject.
	 * 
	 * @return the project area handle to apply as the search context or <code>null</code> to indicate no particular context
	 *
	 */
	public IProjectAreaHandle getProjectArea();
}
