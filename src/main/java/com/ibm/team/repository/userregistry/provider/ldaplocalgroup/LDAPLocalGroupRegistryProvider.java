/*
 * Connects the local-group LDAP registry to the repository. It builds an LDAPLocalGroupRegistry
 * wired to the role mapping service, and it hands user synchronization and its progress reporting
 * to the nightly sync service. Both services are looked up through getService at call time rather
 * than held in fields.
 */
package com.ibm.team.repository.userregistry.provider.ldaplocalgroup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;
import com.ibm.team.repository.userregistry.provider.ldap.AbstractLDAPUserRegistryProvider;
import com.ibm.team.repository.userregistry.provider.ldaplocalgroup.syncusers.ILDAPLocalGroupNightlySyncService;

public class LDAPLocalGroupRegistryProvider extends AbstractLDAPUserRegistryProvider {

	@Override
	protected IUserRegistry createRegistry() throws TeamRepositoryException {
		IUserRoleMappingService userRoleMapping = getUserRoleMappingService();
		// The registry gets this provider for access to configuration and gets the role mapping
		// service for group data.
		return new LDAPLocalGroupRegistry(this, userRoleMapping);	
	}
	
	@Override
	protected void refreshRegistryProperties(IUserRegistry registry) {
		// This relies on the registry being the one built by createRegistry, because any other
		// IUserRegistry type fails the cast.
		LDAPLocalGroupRegistry ldapRegistry = (LDAPLocalGroupRegistry)registry;
		ldapRegistry.refreshConfigProperties();
	}
	
	@Override
	public boolean canSynchronizeUsers() {
		return true;
	}
	
	@Override
	public void synchronizeUsers() throws TeamRepositoryException {
		ILDAPLocalGroupNightlySyncService nightlySyncService = (ILDAPLocalGroupNightlySyncService)getService(ILDAPLocalGroupNightlySyncService.class);
		nightlySyncService.synchronizeUsers();
	}
	
	private IUserRoleMappingService getUserRoleMappingService(){
		return (IUserRoleMappingService) getService(IUserRoleMappingService.class);
	}
	
	@Override
	public boolean canGetSynchronizationProgress() {
		return true;
	}
	
	@Override
	public int getSynchronizationProgress() throws TeamRepositoryException {
		ILDAPLocalGroupNightlySyncService nightlySyncService = (ILDAPLocalGroupNightlySyncService)getService(ILDAPLocalGroupNightlySyncService.class);
		// The value from the sync service is returned as it is.
		int progress = nightlySyncService.getSynchronizationProgress();	
		if (progress == -1) { //No Synchronization is in progress
			progress = -1;  
		}
		return progress;
	}
}
