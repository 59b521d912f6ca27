/*
 * Reacts to a process change event by asking the social REST service to add the project's members
 * to its community asynchronously, passing the event's item and author.
 */
package com.ibm.team.social.service.internal;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.service.IChangeEventHandler;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.social.common.internal.ISocialRestService;

public class ProjectSaveEventHandler extends AbstractService implements IChangeEventHandler {
	public void handleEvent(IChangeEvent event, IProcessConfigurationElement handlerConfiguration) throws TeamRepositoryException {
		ISocialRestService socialRestService = (ISocialRestService)getService(ISocialRestService.class);
		// The cast requires the event's item to be a process area handle, and any other item type
		// fails here with a ClassCastException.
		socialRestService.asyncAddProjectMembersToCommunity((IProcessAreaHandle)event.getItem(), event.getAuthor());
	}
}
