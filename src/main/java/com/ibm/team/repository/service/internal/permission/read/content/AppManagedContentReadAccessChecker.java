package com.ibm.team.repository.service.internal.permission.read.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

/**
 * {@link IContentReadPermissionChecker} for content retrieved through
 * IInternalContentService#retrieveApplicationManagedContent.  The read is allowed when the
 * owning item type is internal, when read permission checking is disabled, or when the
 * owning item type is application managed.  Otherwise an exception is thrown.
 */
public class AppManagedContentReadAccessChecker extends AbstractContentReadAccessChecker
{

	public AppManagedContentReadAccessChecker(
			IReadOnlyContextManagerService contextMgrService)
	{
		super(contextMgrService);
	}
	
	/**
	 * Order matters. Internal types are allowed first, then everything is allowed while checking
	 * is disabled, and only then is the application managed flag tested. Refusal is an unchecked
	 * IllegalArgumentException, not a PermissionDeniedException.
	 */
	@Override
	public void assertPermission(StoredContent storedContent) throws TeamRepositoryException
	{
		if(isInternal(storedContent))
		{
			//always allow
			return;
		}
		
		//ITEM IS NOT INTERNAL
		
		if(!isReadPermissionEnabled())
		{
			//always allow
			return;
		}
		
		//READ PERMISSION IS ENABLED
		
		if(isApplicatedManaged(storedContent))
		{
			//always allow
			return;
		}
		
		//ITEM IS NOT APPLICATION  MANAGED
		
		throw new IllegalArgumentException("IInternalContentService#retrieveApplicationManagedContent must not be used to retrieve content associated with public or protected items"); //$NON-NLS-1$
		
	}

}
