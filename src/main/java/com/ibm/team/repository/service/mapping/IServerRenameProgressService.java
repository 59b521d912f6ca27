package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The single API for determining if a rename is in progress.
 */
public interface IServerRenameProgressService {

    /** the name of the file that indicates a rename has started */
    public static final String MAPPING_EVENT_FILE_NAME = ".mappingEvent"; //$NON-NLS-1$

	/**
	 * Is a rename currently in progress on this server?
	 * 
	 * @return {@code true} if a rename is currently in progress, {@code false} otherwise.
	 * @throws TeamRepositoryException an unexpected exception occurred.
	 */
	boolean isServerRenameInProgress() throws TeamRepositoryException;
}
