/*
 * Declares the internal server-rename operations: a list of URL mapping events is processed in one
 * call, callback handlers are registered and unregistered by string id, and a test server mode and
 * a live-server check are exposed.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IInternalServerRenameService {

	void processMappingEvents(List<IURLMappingEvent> mappingEvents) throws TeamRepositoryException;

	void registerCallbackHandler(String id, IServerRenameCallbackHandler handler) throws TeamRepositoryException;

	void unregisterCallbackHandler(String id) throws TeamRepositoryException;

	void setServerModeForTesting(String mode) throws TeamRepositoryException;

	void checkForLiveServer() throws TeamRepositoryException;
}
