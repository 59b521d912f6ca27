package com.ibm.rqm.common;

import com.ibm.rqm.common.service.IApprovalItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

public interface IApprovalParticipant {

	/**
	 * @return The approval item associated with the underlying item.
	 * @throws TeamRepositoryException
	 */
	public IApprovalItem getApprovalItem(IItem item) throws TeamRepositoryException;

	/**
	 * @return <code>true</code> when the item is versionable, <code>false</code>
	 *         otherwise.
	 */
	public boolean isVersionable() throws TeamRepositoryException;

	/**
	 * @return The identifier of the approval link type.
	 */
	public String getLinkTypeId();

	/**
	 * @return The item according given the versioned items id.
	 * @throws TeamRepositoryException
	 */
	public IItem getItem(UUID itemId) throws TeamRepositoryException;

	/**
	 * Answers whether the item is archived.
	 * 
	 * @param itemHandle
	 *            An handle to item.
	 * @return <code>true</code> when the item is archived, <code>false</code>
	 *         otherwise.
	 * @throws TeamRepositoryException
	 */
	public boolean isArchived(IItemHandle itemHandle) throws TeamRepositoryException;

	/**
	 * Saves the Same item and register to the repository. This call is made to
	 * register a dummy item change for the Change History purpose. This will
	 * not modify contents of the item.
	 * 
	 * @param item
	 *            The item to be saved into the repository
	 * @return The item handle of the saved item.
	 * @throws TeamRepositoryException
	 *             Thrown if an error was encountered while saving the item.
	 */
	public IItem dummySave(IItem item) throws TeamRepositoryException;

	/**
	 * Saves the Same item and register to the repository. This call is made to
	 * register a dummy item change for the Change History purpose. This will
	 * not modify contents of the item.
	 * 
	 * @param item
	 *            The item to be saved into the repository
	 * @return The item handle of the saved item.
	 * @throws TeamRepositoryException
	 *             Thrown if an error was encountered while saving the item.
	 */
	public IItem dummySaveWithSignatureRecord(IItem item, String commitInfoComment, String attributeId,
			String attributeName, long attributeValue) throws TeamRepositoryException;

}
