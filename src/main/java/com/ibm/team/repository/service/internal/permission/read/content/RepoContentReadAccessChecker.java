package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.permission.read.Messages;

/**
 * {@link IContentReadPermissionChecker} implementation for retrieving repository content.
 * The content is registered against an IItem; this checker finds that item and performs
 * read permission checks for it:
 * <ul>
 * <li>content of internal items is always refused</li>
 * <li>when read permission checking is disabled, the read is allowed</li>
 * <li>content of application managed items is refused</li>
 * <li>content of public items is allowed</li>
 * <li>otherwise the read is allowed only when the current user is a member of the item's context</li>
 * </ul>
 */
public class RepoContentReadAccessChecker extends AbstractContentReadAccessChecker
{
	/**
	 * Null until setRepositoryDataMediator is called. assertPermission dereferences it for items
	 * that are not public, so the mediator must be set before such checks.
	 */
	private IRepositoryDataMediator txMediator;
	/**
	 * May be null. In that case membership is always checked in the current transaction.
	 */
	private IInternalPrimitiveTransactionService txService;

	public RepoContentReadAccessChecker(
			IReadOnlyContextManagerService contextMgrService, IInternalPrimitiveTransactionService txService)
	{
		super(contextMgrService);
		this.txService = txService;
	}
	
	@Override
	public void setRepositoryDataMediator(IRepositoryDataMediator repositoryDataMediator) 
	{
		txMediator = repositoryDataMediator;
	}

	/**
	 * Internal content is refused even with checking disabled. Application managed is tested
	 * before public, so an application managed public type is still refused.
	 */
	@Override
	public void assertPermission(StoredContent storedContent) throws TeamRepositoryException
	{
		IItemType itemType = getItemType(storedContent);
		
		if(itemType.isInternal())
		{
			throw new PermissionDeniedException("Internal item contents must be retrieved using component APIs"); //$NON-NLS-1$
		}
		
		//ITEM NOT INTERNAL
		
		if(!isReadPermissionEnabled())
		{
			//when read permission is disabled, all non-internal repo content can be read
			return;
		}
		
		//READ PERMISSION CHECK ENABLED
		
		if(itemType.isApplicationManaged())
		{
			//When read permission is enabled, the application managed content must be retrieved using retrieveApplicationManagedContent,
			//which will perform a different set of permission checks
			throw new PermissionDeniedException("Application managed item contents must be retrieved using component APIs"); //$NON-NLS-1$
		}

		if(itemType.isPublic())
		{
			//non-internal public items can be read by everyone
			return;
		}
		
		//ITEM NOT PUBLIC 
		
		//now find the item and check for read access
		
		UUID ownerItemId = storedContent.ownerItemId();
		
		//create the handle
		ItemHandle itemHandle = (ItemHandle)itemType.createItemHandle(ownerItemId, null);
		
		// The complete owning item is fetched only after the cheaper type-level checks have failed
		// to decide.
		Item item = txMediator.fetchItem(itemHandle, IRepositoryDataMediator.COMPLETE);
		
		//Get the item's context
		UUID contextId = item.getContextId();
		
		boolean hasReadPermission = false;
		
		//for transaction type 8 the context membership is checked in a new transaction
		if(txService != null && txService.currentTransactionType() == 8)
		{
			// Transaction type 8 moves the membership check into a new transaction. contextId is
			// assigned once, so the anonymous runnable can capture it.
			hasReadPermission = 
				txService.runInNewTransaction(
						true,
						new ITransactionRunnable<Boolean>() 
						{
						    @Override
						    public Boolean run() throws TeamRepositoryException 
						    {	        
						    	return internalIsUserInContext(contextId);
						    }
						}).booleanValue();
		}
		else
		{
			//otherwise check the membership directly
			hasReadPermission = internalIsUserInContext(contextId);
		}
	
		// The refusal message is bound with the current user id from TeamServiceContext.
		if(!hasReadPermission) 
		{
			//reading repo content that does not belong to a user context is prohibited
			String userId = TeamServiceContext.getCurrent().getUserid();
			String pattern = Messages.getServerString("RepoContentReadAccessChecker.IllegalReadAccess"); //$NON-NLS-1$
			String message = NLS.bind(pattern, userId);
			throw new PermissionDeniedException(message);
		}
	}
	
	private boolean internalIsUserInContext(UUID contextId) throws TeamRepositoryException 
	{
		return contextMgrService.isUserInContext(contextId);
	}
}
