package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;

/**
 * Utility class to contain static helper methods used by the IItemManager facades.
 */
public class ReadPermissionHelpers 
{
	/**
	 * Helper method that tells whether the specified item type should be considered
	 * application managed for checking against the read permission settings.  This
	 * is true if the item type <b>is</b> internal 
	 * (see {@link IItemType#isInternal()}), or if read permission checking is enabled 
	 * (see {@link IReadOnlyContextManagerService#isReadPermissionEnabled()}) and the
	 * item type is application managed.
	 * 
	 * @param contextService - the context service instance
	 * @param type - the {@link IItemType} to check for application management
	 * @return {@code true} if the specified type is to be treated as application managed. 
	 *         {@code false} otherwise.
	 */
	public static boolean treatAsApplicationManaged(IReadOnlyContextManagerService contextService, IItemType type)
	{
		//internal take precedence
		if(type.isInternal())
		{
			// Internal types count as application managed even when read permission checking is
			// disabled.
			return true;
		}
	
		// With checking disabled, non-internal types are never treated as application managed,
		// whatever their own flag says.
		if(!contextService.isReadPermissionEnabled())
		{
			return false;
		}
		
		return type.isApplicationManaged();
	}
}
