/*
 * Decides item access while the server runs in a restricted mode. Reads are always allowed, and
 * writes are allowed only for JAuth tokens and application credentials, and only during
 * application migration or server rename.
 */
package com.ibm.team.repository.service.jts.auth;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.internal.auth.model.AppCreds;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.service.AbstractRepositoryItemAccessValidator;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;

import java.util.Arrays;
import java.util.List;

public class AuthItemAccessValidator extends AbstractRepositoryItemAccessValidator {

	/**
	 * Item types that may still be written in those two modes; Arrays.asList makes this a
	 * fixed-size list.
	 */
	public static final List<IItemType> READ_ONLY_MODE_ALLOW_WRITES;
	
	static
	{
		final IItemType itemTypes[] = {
				JAuthToken.ITEM_TYPE,
				AppCreds.ITEM_TYPE
		};		
		READ_ONLY_MODE_ALLOW_WRITES = Arrays.asList(itemTypes);		
	}
	
	public boolean isReadAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
		return true;
	}

	public boolean isWriteAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {		
		// Any other mode, including normal operation, falls through to false.
		if(IRepositoryItemAccessValidationService.ServerMode.APPLICATION_MIGRATION_MODE == serverMode ||
		   IRepositoryItemAccessValidationService.ServerMode.SERVER_RENAME_MODE == serverMode) {  			
			return READ_ONLY_MODE_ALLOW_WRITES.contains(item.getItemType());
		}		
		return false;
	}
}
