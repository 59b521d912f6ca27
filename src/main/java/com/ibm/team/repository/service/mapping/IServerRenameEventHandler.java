package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

/**
 * Handles server rename events for a component.
 */
public interface IServerRenameEventHandler {
	
	/**
	 * Sets the name of this implementation of {@link IServerRenameEventHandler}.<br>
	 * Names should be unique.
	 * 
	 * @param name the name of this {@link IServerRenameEventHandler} instance.
	 */
	public void setName(String name);
	
	/**
	 * The name of this implementation of {@link IServerRenameEventHandler}.<br>
	 * Names should be unique.
	 * 
	 * @return the name of this {@link IServerRenameEventHandler} instance.
	 */
	public String getName();
	
	/**
	 * The component id of this implementation of {@link IServerRenameEventHandler}.  This should be the same
	 * as the component id reported by {@link IRenameComponentURLHandler} for the same component, if any.
	 * 
	 * @return the id of the component to which this {@link IServerRenameEventHandler} instance belongs 
	 */
	public String getComponentId();	
	
	/**
	 * The root repository id of this implementation of {@link IServerRenameEventHandler} is associated with.
	 * 
	 * @return the the root repository which this {@link IServerRenameEventHandler} instance serves
	 */
	public UUID getRepoRootId();
	
	/**
	 * Sets the root repository id this implementation of {@link IServerRenameEventHandler} is associated with.
	 * 
	 * @param repositoryRootId the the root repository which this {@link IServerRenameEventHandler} instance serves
	 */
	public void setRootRootId(UUID repositoryRootId);
	
	/**
	 * Called for an {@link IServerRenameEventHandler} instance to process a server rename event.
	 * 
	 * @param oldToNewESInfo
	 * @throws TeamRepositoryException
	 */
	public void handleRenameEvent(Map<String, String> oldToNewESInfo) throws TeamRepositoryException;
	
	/**
	 * Called for an {@link IServerRenameEventHandler} instance to discover what changes must occur in
	 * the <code>teamserver.properties</code> configuration file.
	 * 
	 * Implementers should examine the properties in the file and build up a new {@link Map}
	 * of properties whose values need to change.
	 * 
	 * @param oldToNewESInfo
	 * @throws TeamRepositoryException
	 */
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(Map<String, String> oldToNewESInfo) throws TeamRepositoryException;
}
