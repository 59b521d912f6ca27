/*
 * Sets item access rules for discovery items. Reads pass for any server mode and any item. Writes
 * pass only for ServiceContributionResource items while the server is in application migration
 * mode or server rename mode.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResource;
import com.ibm.team.repository.service.AbstractRepositoryItemAccessValidator;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;

public class ItemAccessValidator extends AbstractRepositoryItemAccessValidator {

    /*
     * All read operations are permitted.
     */
    public boolean isReadAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
        return true;
    }

    public boolean isWriteAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) {
        // Both checks must hold. For example, a ServiceContributionResource in any other mode
        // gives false, and any other item in rename mode also gives false.
        if(IRepositoryItemAccessValidationService.ServerMode.APPLICATION_MIGRATION_MODE == serverMode || IRepositoryItemAccessValidationService.ServerMode.SERVER_RENAME_MODE == serverMode) {
            if (item instanceof ServiceContributionResource) {
                return true;
            }
        }
        return false;
    }

}
