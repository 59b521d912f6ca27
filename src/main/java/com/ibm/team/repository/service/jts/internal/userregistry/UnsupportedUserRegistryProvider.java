/*
 * Provides a user registry provider that builds an UnsupportedUserRegistry tied back to itself and
 * decides whether user IDs may be changed. Changing is allowed only when the changeuserid boolean
 * config property is true and the caller passes the JazzAdmins permission check.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

public class UnsupportedUserRegistryProvider extends AbstractUserRegistryProvider {
	
    private static final String ENABLE_CHANGE_USERIDS = "changeuserid";

    @Override
	public IUserRegistry createRegistry() throws TeamRepositoryException {
		return new UnsupportedUserRegistry(this);
	}    

	@Override
	protected Boolean isCanChangeUserIds() {
	    // only allowed when the property is set and the caller is a JazzAdmin
	    boolean canChangeUserId = getBooleanConfigProperty(ENABLE_CHANGE_USERIDS); 
	    // The permission check runs even when the property is false; a denial is caught and turns
	    // the result into false rather than propagating to the caller.
	    try {
	        assertPermission("JazzAdmins"); //$NON-NLS-1$
	    } catch (PermissionDeniedException e) {
	        canChangeUserId = false;
	    }
	    
	    return Boolean.valueOf(canChangeUserId);
	}
	
	private void assertPermission(String roleName) throws PermissionDeniedException {
        // The permission service is looked up from the provider's services on each call, not
        // cached.
        IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
        permissionService.assertPermission(roleName);
    }
	
}
