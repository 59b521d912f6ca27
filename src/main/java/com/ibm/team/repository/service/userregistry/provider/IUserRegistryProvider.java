package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Defines a user registry provider or provider factory. User registry providers
 * will respond to a {@link #getRegistry()} request by returning a working user
 * registry implementation.
 * 
 * @see com.ibm.team.repository.service.userregistry.provider.IUserRegistry
 */
public interface IUserRegistryProvider {

	/**
	 * Returned by getSynchronizationProgress instead of a percentage when no synchronization is
	 * running. Being negative, it cannot clash with a value from 0 to 100.
	 */
	public static final int NO_SYNCHRONIZATION_IN_PROGRESS = -1;

	/**
	 * The user registry implementation.
	 * 
	 * @return the user registry
	 */
	IUserRegistry getRegistry() throws TeamRepositoryException;

	/**
	 * Returns true if the registry is detected. An example of detection is that
	 * the URL/host/port for registry is auto detected but this is not part of
	 * configuration properties
	 * 
	 * @return true if auto detection has been performed. The detected parameter
	 *         does not lock the value
	 */

	boolean isRegistryDetected();

	/**
	 * @return true if this provider is capable for synchronizing users from the
	 *         external provider.
	 * @see #synchronizeUsers()
	 * @see #getSynchronizationProgress()
	 */
	public boolean canSynchronizeUsers();

	/**
	 * @throws UnsupportedOperationException
	 *             if user synchronization is not supported by this provider.
	 * @see #canSynchronizeUsers()
	 * @throws TeamRepositoryException
	 */
	public void synchronizeUsers() throws TeamRepositoryException;

	/**
	 * @return true if this provider is capable for reporting the progress of an
	 *         on-going synchronization process triggered by
	 *         {@link #synchronizeUsers()}.
	 * @see #synchronizeUsers()
	 * @see #getSynchronizationProgress()
	 */
	public boolean canGetSynchronizationProgress();

	/**
	 * 
	 * @return the current progress of an on-going synchronization (in percent)
	 *         or {@link #NO_SYNCHRONIZATION_IN_PROGRESS}
	 * @throws UnsupportedOperationException
	 *             if user synchronization is not supported by the underlying
	 *             registry.
	 * @see #canGetSynchronizationProgress()
	 * @see #synchronizeUsers()
	 */
	public int getSynchronizationProgress() throws TeamRepositoryException;
	
	/**
	 * Disabled the admin user
	 * @throws TeamRepositoryException
	 */
	public void disableAdminUser() throws TeamRepositoryException;

}
