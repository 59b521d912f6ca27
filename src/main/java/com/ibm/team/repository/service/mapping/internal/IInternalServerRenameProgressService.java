/*
 * Progress controls for a server rename: the URL-mapping service URL, deletion of a mapping-event
 * file, and two boolean state flags.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IInternalServerRenameProgressService {

	String getURLMappingServiceURL() throws TeamRepositoryException ;
	void deleteMappingEventFile() ;
	void setServerRenameInProgress(boolean inProgress) ;
	void setServerDescriptionServiceActivationState(boolean isActivated);
}
