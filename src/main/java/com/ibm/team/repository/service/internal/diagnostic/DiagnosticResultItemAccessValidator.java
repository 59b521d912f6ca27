/*
 * Grants read and write access to every item handle in every server mode, without looking at the
 * user, the mode or the item.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.service.AbstractRepositoryItemAccessValidator;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;

public class DiagnosticResultItemAccessValidator extends AbstractRepositoryItemAccessValidator {

    @Override
    public boolean isReadAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
        // Enforces that all users can read/write to DiagnosticResultItem
        return true;
    }
    
    /**
     * Writes are allowed unconditionally, the same as reads.
     */
    @Override
    public boolean isWriteAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
    	return true;
    }
}
