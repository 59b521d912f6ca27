package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

/**
 * Base implementation of {@link IContentReadPermissionChecker} to encapsulate helper methods
 * useful for content read permission checking.
 *
 */
public abstract class AbstractContentReadAccessChecker implements
		IContentReadPermissionChecker
{
	/**
	 * Set only by the constructor. It is protected so subclasses can ask about membership and the
	 * read permission setting.
	 */
	protected IReadOnlyContextManagerService contextMgrService;
	
	public AbstractContentReadAccessChecker(
			IReadOnlyContextManagerService contextMgrService)
	{
		this.contextMgrService = contextMgrService;
	}

	@Override
	public void setRepositoryDataMediator(IRepositoryDataMediator repositoryDataMediator)
	{
		//By default, this method should do nothing.  Subclasses can override if they have a need
		//for the mediator (e.g. Item retrieval).
	}
	
	/**
	 * Looks up the item type of the item that owns the stored content.
	 * 
	 * @param storedContent
	 * @return the owner's item type
	 * @throws TeamRepositoryException
	 */
	protected ItemType getItemType(StoredContent storedContent) throws TeamRepositoryException
	{
		// Maps the owner's stored type DB id back to its ItemType. Each is* helper below repeats
		// this lookup, so testing several flags looks the type up several times.
		int ownerTypeDBId = storedContent.ownerItemTypeDBId();
		ItemType itemType = ItemTypesToDBIDs.INSTANCE.getType(ownerTypeDBId);
		return itemType;
	}
	
	/**
	 * Reports the application managed flag of the owning item's type.
	 */
	protected boolean isApplicatedManaged(StoredContent storedContent) throws TeamRepositoryException
	{
		ItemType itemType = getItemType(storedContent);
		return itemType.isApplicationManaged();
	}
	
	protected boolean isInternal(StoredContent storedContent) throws TeamRepositoryException
	{
		ItemType itemType = getItemType(storedContent);
		return itemType.isInternal();
	}
	
	protected boolean isPublic(StoredContent storedContent) throws TeamRepositoryException
	{
		ItemType itemType = getItemType(storedContent);
		return itemType.isPublic();
	}
	
	/**
	 * Delegates on every call. The value is not cached in the checker.
	 */
	protected boolean isReadPermissionEnabled()
	{
		return contextMgrService.isReadPermissionEnabled();
	}
	
	
}
