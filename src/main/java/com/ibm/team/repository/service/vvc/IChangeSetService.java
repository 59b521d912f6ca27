package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.vvc.model.IChangeSet;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

/**
 * Provides services related to change sets:
 * <ul>
 * 	<li>Create new change sets in the repository.</li>
 * 	<li>Commit change sets.</li>
 * 	<li>Delete existing change sets from the repository.</li> 
 * 	<li>Get the change set associated with a stream.</li> 
 * 	<li>Get the "initial configuration" of a change set.</li> 
 * </ul> 
 */
public interface IChangeSetService {

	/**
	 * Creates a new change set from the given description and associates it
	 * with the given target stream.
	 * 
	 * @clientUse Call this method to create a new change set on a stream.
	 * 
	 * @param changeSetDescription
	 *            the description of the change set to create. Must not be <code>null</code>.
	 * @param targetStream
	 *            the target stream where the change set will be associated. Must not be <code>null</code>.
	 * @return a handle to the created change set
	 * @throws ChangeSetsNotSupportedException
	 *         if the given configuration does not support change sets.
	 * @throws TeamRepositoryException
	 *         if any error occurs.
	 */
	IChangeSetHandle createChangeSet(IChangeSet changeSetDescription, IConfigurationHandle targetStream)
			throws TeamRepositoryException;

	/**
	 * Returns the change set associated with the given stream, or null if
	 * no changeSet currently exists in the stream.
	 * 
	 * @param config
	 *            A handle to the stream. Must not be <code>null</code>.
	 * @return a {@link IChangeSetHandle change set handle} for the change set
	 * associated with the stream, or null if there is none.
	 * @throws TeamRepositoryException
	 *         if any error occurs.
	 */
	@Deprecated
	IChangeSetHandle getChangeSet(IConfigurationHandle config) throws TeamRepositoryException;
	
	/**
	 * Returns the configuration which represents the initial configuration of the
	 * given change set.
	 * 
	 * @param changeSet
	 *            The change set whose initial configuration we need. Must not be <code>null</code>.
	 * @return The handle of the initial configuration.
	 * @throws TeamRepositoryException
	 *             if any error occurs.
	 */
	@Deprecated
	IConfigurationHandle getChangeSetConfiguration(IChangeSetHandle changeSet) throws TeamRepositoryException;
	
	/**
	 * Commits the given change set to the change set's associated parent
	 * configuration.
	 * 
	 * @clientUse Call this method to commit the change set to its containing stream.
	 * 
	 * @param changeSet
	 *            A handle to the change set whose state shall be committed. Must
	 *            not be <code>null</code>.
	 * @return a handle to the committed change set.
	 * @throws TeamRepositoryException
	 *             if any error occurs.
	 */
	IChangeSetHandle commitChangeSet(IChangeSetHandle changeSet) throws TeamRepositoryException;
	
	/**
	 * Deletes the given change set from the repository.
	 * 
	 * @clientUse Call this method to delete the change set from the repository, if it is not needed anymore.
	 * 
	 * @param changeSet
	 *            Must not be <code>null</code>.
	 * @throws TeamRepositoryException
	 *             if any error occurs.
	 */
	void deleteChangeSet(IChangeSetHandle changeSet) throws TeamRepositoryException;

}
