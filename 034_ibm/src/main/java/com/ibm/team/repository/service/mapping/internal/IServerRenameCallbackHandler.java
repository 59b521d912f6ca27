/*
 * Receives notifications during a server rename. renameStarted gets the list of modified public
 * URLs and renameFinished closes the run. The two status updates report, per application key, an
 * IStatus and a mapping-event state, one with a percent-complete value. isTestHandler lets a
 * caller tell test handlers apart.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.jfs.app.util.urlmapping.ServerRenameApplicationStatus;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Callback methods invoked during server rename operations.
 *
 */
public interface IServerRenameCallbackHandler {
	
	void renameStarted(List<String> modifiedPublicURLs) throws TeamRepositoryException;

	void renameFinished() throws TeamRepositoryException;

	void updateRenameStatusWithoutPercentComplete(String appKey, IStatus serviceStatus,
			ServerRenameApplicationStatus.MappingEventStatus.STATE state) throws TeamRepositoryException;
	
	void updateRenameStatus(String appKey, IStatus serviceStatus,
								int percentComplete,
								ServerRenameApplicationStatus.MappingEventStatus.STATE state) throws TeamRepositoryException;
	
	boolean isTestHandler() throws TeamRepositoryException;
}
