/*
 * Decides item access while the server runs in a restricted mode: reads are always allowed, and
 * writes are allowed only in application migration or server rename mode and only for the license
 * item types in READ_ONLY_MODE_ALLOW_WRITES. For every other mode this validator reports writes as
 * not allowed.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.FloatingLicenseLease;
import com.ibm.team.repository.common.model.FloatingLicensePolicy;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseKey;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.service.AbstractRepositoryItemAccessValidator;
import com.ibm.team.repository.service.IRepositoryItemAccessValidationService;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;

import java.util.Arrays;
import java.util.List;

public class LicenseItemAccessValidator extends AbstractRepositoryItemAccessValidator {
  /**
   * Item types whose writes stay allowed in the two restricted modes: floating license leases and
   * policies, license keys, license types and license assignments, held in a fixed-size list from
   * Arrays.asList.
   */
  private static final List<IItemType> READ_ONLY_MODE_ALLOW_WRITES;
  static {
    final IItemType[] allowedItemTypes = new IItemType[] {
        FloatingLicenseLease.ITEM_TYPE,
        FloatingLicensePolicy.ITEM_TYPE,
        LicenseKey.ITEM_TYPE,
        LicenseType.ITEM_TYPE, 
        LicenseAssignment.ITEM_TYPE};
    READ_ONLY_MODE_ALLOW_WRITES = Arrays.asList(allowedItemTypes);
  }
 
  /**
   * activate and deactivate only delegate to the superclass.
   */
  @Override
  protected void activate() {
      super.activate();
  }
  
  @Override
  protected void deactivate() {
      super.deactivate();
  }
  
  public boolean isReadAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) throws TeamRepositoryException {
    // Only writes are restricted.
    return true;
  }
  
  public boolean isWriteAllowed(IRepositoryItemAccessValidationService.ServerMode serverMode, IItemHandle item) throws TeamRepositoryException {
    // Only these two modes can permit a write; any other mode, including normal operation, falls
    // straight through to false.
    if (IRepositoryItemAccessValidationService.ServerMode.APPLICATION_MIGRATION_MODE==serverMode
    		|| IRepositoryItemAccessValidationService.ServerMode.SERVER_RENAME_MODE==serverMode 
    		) {
    	IItemType itemType = item.getItemType();
    	// Membership is tested with equals on the item type, so an item of any listed type is
    	// writable in these modes.
    	if (READ_ONLY_MODE_ALLOW_WRITES.contains(itemType)) {
        	return true;
        } else if (LicenseType.ITEM_TYPE.equals(itemType) || LicenseAssignment.ITEM_TYPE.equals(itemType)) {
        	IApplicationContextService applicationContextService = getService(IApplicationContextService.class);
        	String applicationId = applicationContextService.getApplicationId();
        	if (applicationId != null) {
        		IMigrationProgressService migrationProgressService = getService(IMigrationProgressService.class);
            	if (migrationProgressService.isApplicationMigrationInProgress(applicationId)) {
            		return true;
            	}
           	}
        }
	}	  
    // Reached for any other mode, or for an item type not in the allowed list.
    return false;
  }
}
