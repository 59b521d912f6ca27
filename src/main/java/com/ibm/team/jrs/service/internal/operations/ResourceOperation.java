/*
 * Extends the two-step item operation so that each run also publishes an index event and a change
 * event, then writes the HTTP response held since construction. Subclasses supply the services,
 * the events and the response writer, and run drives them in a fixed order.
 */
package com.ibm.team.jrs.service.internal.operations;

import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventService;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexingService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * {@link ItemOperation} that handles {@link IJRSChangeEvent}s and {@link IJRSIndexEvent}s
 * and writing a response.
 */
public abstract class ResourceOperation extends ItemOperation {
	
	//-----------------------------------------------
	// Instance Variables
	//-----------------------------------------------
	
	protected HttpServletResponse response;
	
	
	//-----------------------------------------------
	// Constructors
	//-----------------------------------------------

	public ResourceOperation(HttpServletResponse response){
		// Kept so that run can pass it to writeResponse after all other steps have finished.
		this.response = response;
	}
	
	
	//-----------------------------------------------
	// Abstract Methods
	//-----------------------------------------------
	
	protected abstract IJRSChangeEventService getChangeEventService() throws TeamRepositoryException;	
	protected abstract IJRSIndexingService getIndexingService() throws TeamRepositoryException;	

	protected abstract IJRSChangeEvent getChangeEvent();	
	protected abstract IJRSIndexEvent getIndexEvent();	
	
	protected abstract void writeResponse(HttpServletResponse response) throws IOException, TeamRepositoryException ;
	
	
	//-----------------------------------------------
	//  Protected Methods
	//-----------------------------------------------

	protected void createChangeEvents() throws IOException, TeamRepositoryException {
		
		IJRSChangeEvent changeEvent = getChangeEvent();
		
		// A null event means there is nothing to publish, and the change event service is then not
		// even looked up.
		if(changeEvent != null){
			getChangeEventService().accept(changeEvent);
		}
		
	}
	
	protected void performIndexing() throws TeamRepositoryException{

		IJRSIndexEvent indexEvent = getIndexEvent();
		
		// Same null rule as for change events: the indexing service is fetched only when an index
		// event exists.
		if(indexEvent != null){
			getIndexingService().accept(indexEvent);
		}

	}

	
	//-----------------------------------------------
	//  Core Methods
	//-----------------------------------------------
	
	@Override
	public void run() throws IOException, TeamRepositoryException{

		// Steps run in this fixed order, and an exception from any step skips all later ones,
		// including the response write.
		prepareInTransaction();
		performInTransaction();
		performIndexing();
		createChangeEvents();
		
		writeResponse(response);
		
	}

}
