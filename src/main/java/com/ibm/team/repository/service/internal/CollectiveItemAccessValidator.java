/*
 * Combines several access validators with OR semantics. Read or write access is granted as soon as
 * any validator allows it, checking in list order, and later validators are then not asked. An
 * empty list denies everything, and an exception from any validator propagates immediately.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.IRepositoryItemAccessValidator;

import java.util.List;

class CollectiveItemAccessValidator implements IRepositoryItemAccessValidator {
    
    /**
     * Stored by reference in the constructor, so later changes to the caller's list change which
     * validators are consulted.
     */
    private List<IRepositoryItemAccessValidator> validators;

    CollectiveItemAccessValidator(List<IRepositoryItemAccessValidator> validators) {
        this.validators = validators;
    }

    public boolean isReadAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) throws TeamRepositoryException {
        for (IRepositoryItemAccessValidator validator : validators) {
            if (validator.isReadAllowed(serverMode, item)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWriteAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) throws TeamRepositoryException {
        for (IRepositoryItemAccessValidator validator : validators) {
            if (validator.isWriteAllowed(serverMode, item)) {
                return true;
            }
        }
        return false;
    }

}
