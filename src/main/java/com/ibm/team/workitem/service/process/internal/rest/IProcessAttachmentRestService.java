package com.ibm.team.workitem.service.process.internal.rest;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * {@link ITeamRestService} extension for saving/creating attachments directly to the server for process configurations.
 * Results are returned as JSON.
 */
public interface IProcessAttachmentRestService extends ITeamRestService 
{
	
}
