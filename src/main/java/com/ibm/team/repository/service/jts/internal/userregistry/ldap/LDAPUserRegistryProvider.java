/*
 * Supplies LDAPUserRegistry instances and hands user synchronization and progress queries to the
 * ILDAPNightlySyncService fetched through getService on each call. The registry reads its
 * configuration back through the package-level getters here.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistryProvider;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistry;

public class LDAPUserRegistryProvider extends AbstractUserRegistryProvider {

	protected IUserRegistry createRegistry() throws TeamRepositoryException {
		return new LDAPUserRegistry(this);
	}

	@Override
	protected void refreshRegistryProperties(IUserRegistry registry) {
		LDAPUserRegistry ldapRegistry = (LDAPUserRegistry) registry;
		ldapRegistry.refreshConfigProperties();
		super.refreshRegistryProperties(registry);
	}

	public boolean canSynchronizeUsers() {
		return true;
	}

	public void synchronizeUsers() throws TeamRepositoryException {
		ILDAPNightlySyncService syncService = (ILDAPNightlySyncService) getService(ILDAPNightlySyncService.class);
		syncService.synchronizeUsers();
	}

	public boolean canGetSynchronizationProgress() {
		return true;
	}

	/**
	 * The service's value is returned as it is, including -1.
	 */
	public int getSynchronizationProgress() throws TeamRepositoryException {
		ILDAPNightlySyncService syncService = (ILDAPNightlySyncService) getService(ILDAPNightlySyncService.class);
		int result = syncService.getSynchronizationProgress();
		if (result == -1) {
			result = -1;
		}
		return result;
	}
	
	/**
	 * Trims surrounding whitespace from the value, so " ldap " becomes "ldap". Null is returned as
	 * null, not as an empty string.
	 */
	String getStringProperty(String propertyName) {
		String result = getStringConfigProperty(propertyName);
		return (result == null) ? null : result.trim();
	}

	boolean getBooleanProperty(String propertyName) {
		return getBooleanConfigProperty(propertyName);
	}

	int getIntProperty(String propertyName) {
		return getIntegerConfigProperty(propertyName);
	}
	
}
