package com.ibm.team.repository.userregistry.provider.ldaplocalgroup.syncusers;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Work that the nightly task starts on each run and aborts when the task is told to stop.
 */
public interface ILDAPLocalGroupNightlySyncService {
	public static final String LDAP_NIGHTLY_SYNC_CATEGORY = "LDAPNightlySync"; //$NON-NLS-1$
	/**
	 * ACTION is a key; the constants after it are its string values. Keep them as written, since
	 * they are compared by exact text.
	 */
	public static final String ACTION = "Action"; //$NON-NLS-1$
	public static final String USER_IMPORTED = "Imported"; //$NON-NLS-1$
	public static final String USER_UDPATED = "Updated";  //$NON-NLS-1$
	public static final String USER_AMBIGUOUS = "Ambiguous";  //$NON-NLS-1$
	public static final String ERROR = "Error"; //$NON-NLS-1$
	public static final String INVALID_USER = "Invalid"; //$NON-NLS-1$
	public static final String DANGLING_USER = "Dangling"; //$NON-NLS-1$
	
	/**
	 * Initiate user synchronization.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void synchronizeUsers() throws TeamRepositoryException;

	/**
	 * Abort a user synchronization.
	 * 
	 * @throws TeamRepositoryException
	 */
	public void abortUserSynchronization() throws TeamRepositoryException;
	
	/**
	 * 
	 * @return the progress of the user synchronization
	 * @throws TeamRepositoryException
	 */
	public int getSynchronizationProgress() throws TeamRepositoryException;
}
