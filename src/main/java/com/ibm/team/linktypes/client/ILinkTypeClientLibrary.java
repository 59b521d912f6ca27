package com.ibm.team.linktypes.client;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

/**
 * The link type client library allows clients to access link type definitions.
 */
public interface ILinkTypeClientLibrary {

	/**
	 * Returns all link types.
	 *
	 * @return A collection of all link type definitions.
	 * @throws TeamRepositoryException in case of communication problems.
	 */
	public Collection<ILinkType> getLinkTypes() throws TeamRepositoryException;

	/**
	 * Returns the link types that are available in a project area.
	 *
	 * @param projectArea the project area, may be null
	 * @return the available link types for that project area.
	 * @throws TeamRepositoryException in case of communication problems.
	 */
	public Collection<ILinkType> getAvailableLinkTypes(IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * Returns the latest link type version for the given link type id.
	 *
	 * @param linkTypeId
	 * @return the link type definition for the given id, or null if none is returned.
	 * @throws TeamRepositoryException in case of communication problems.
	 */
	public ILinkType getLatestLinkTypeForLinkTypeId(String linkTypeId) throws TeamRepositoryException;

	/**
	 * Returns the link type for the given link type id and version.
	 *
	 * @param linkTypeId
	 *            link type id.
	 * @param linkTypeInstanceId
	 *            id of the link type version.
	 * @return the link type definition for the given id and version, or null if none is returned.
	 * @throws TeamRepositoryException
	 *             in case of communication problems.
	 * @see ILinkType#getLinkTypeId()
	 */
	public ILinkType getLinkTypeForSpecificVersion(String linkTypeId, String linkTypeInstanceId) throws TeamRepositoryException;
}
