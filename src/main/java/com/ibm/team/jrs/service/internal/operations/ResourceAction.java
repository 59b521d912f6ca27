/*
 * Contract for one action on a resource: perform the work, write the response, and hand out the
 * change and index events that it yields.
 */
package com.ibm.team.jrs.service.internal.operations;

import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

public interface ResourceAction {

	public void perform() throws TeamRepositoryException;
	public void writeResponse() throws TeamRepositoryException, IOException;
	
	public IJRSChangeEvent getChangeEvent();
	public IJRSIndexEvent getIndexEvent();
	
}
