/*
 * Supplies the item access rule for read-only modes: reads are always allowed, and in migration or
 * server rename mode only change events and the repository root may be written.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.service.AbstractRepositoryItemAccessValidator;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;

import java.util.Arrays;
import java.util.List;

public class RepositoryItemAccessValidator extends AbstractRepositoryItemAccessValidator {

    /**
     * Fixed-size list built from the array; contains matches item types with equals.
     */
    private static final List<IItemType> READ_ONLY_MODE_ALLOW_WRITES;
    static {
	IItemType[] allowedItemTypes = { 
		IChangeEvent.ITEM_TYPE,
		RepositoryRoot.ITEM_TYPE
		};
	READ_ONLY_MODE_ALLOW_WRITES = Arrays.asList(allowedItemTypes);
    }

    public RepositoryItemAccessValidator() {
	super();
    }
    
    /**
     * Reads are always allowed.
     */
    @Override
    public boolean isReadAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
	return true;
    }

    /**
     * In application migration and server rename mode, only writes to
     * ChangeEvents and RepositoryRoot objects are allowed.
     */
    @Override
    public boolean isWriteAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
	// Compares the mode by reference with the two enum constants, so online debug mode or a null
	// mode falls through to refusal.
	if ((IRepositoryItemAccessValidationService.ServerMode.APPLICATION_MIGRATION_MODE == serverMode)
		|| (IRepositoryItemAccessValidationService.ServerMode.SERVER_RENAME_MODE == serverMode)) {
	    return READ_ONLY_MODE_ALLOW_WRITES.contains(item.getItemType());
	}
	// Any other mode: writes are not allowed
	return false;
    }
}
