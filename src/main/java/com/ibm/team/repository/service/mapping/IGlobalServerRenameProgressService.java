package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IGlobalServerRenameProgressService {

	/**
	 * The id is this interface's fully qualified name plus ".readOnlyLock", so renaming or moving
	 * the interface changes it.
	 */
	public final static String READ_ONLY_MODE_LOCK_ID = IGlobalServerRenameProgressService.class.getName()
					+ ".readOnlyLock"; //$NON-NLS-1$
	
	  /**
     * Returns true while an application rename is in progress.
     * 
     * @throws TeamRepositoryException
     * @return true if a server rename is in progress
     */
    public boolean isApplicationRenameInProgress() throws TeamRepositoryException;

}
