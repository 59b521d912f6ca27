package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;

/**
 * A base class for user registry providers.
 * 
 * @see AbstractService
 */
public abstract class AbstractUserRegistryProvider extends AbstractService implements IUserRegistryProvider {

	private IUserRegistry registry;
	
	public AbstractUserRegistryProvider() {
	}
	
	/**
	 * Dropping the cached registry makes the next getRegistry call build a fresh one.
	 */
	protected void deactivate() {
		registry = null;
		super.deactivate();
	}
	
	protected abstract IUserRegistry createRegistry() throws TeamRepositoryException;
	
	/**
	 * Creates the registry once and caches it. The lock keeps concurrent callers from creating
	 * two. If createRegistry throws, nothing is cached and the next call tries again.
	 */
	public IUserRegistry getRegistry() throws TeamRepositoryException {
		synchronized (this) {
			if (registry == null) {
				registry = createRegistry();
			}
			return registry;
		}
	}

	public boolean isRegistryDetected() {
		return false; // Default is to assume configuration.
	}
	
	protected void configurationChanged() {
		super.configurationChanged();
		// Holds the same lock as getRegistry. A registry that has not been created yet needs no
		// refresh.
		synchronized (this) {
			if (registry != null) {
				refreshRegistryProperties(registry);
			}
		}
	}
	
	/**
	 * Refresh the user registry provider properties. Subclasses should override
	 * this and get any cached properties (such as admin user's id) from 
	 * the user registry provider service properties to cause cached properties to be
	 * refreshed from new configuration.
	 */
	protected void refreshRegistryProperties(IUserRegistry userRegistry) {
		
	}
	
	/**
	 * Whether the user ids of the registry may be changed. By default they may not; a provider
	 * that allows it overrides this.
	 */
	protected Boolean isCanChangeUserIds() {
		return Boolean.FALSE;
	}

	public boolean canSynchronizeUsers() {
		return false;
	}

	public void synchronizeUsers() throws TeamRepositoryException {
		throw new UnsupportedOperationException("Synchronize users is not supported by the registry type configured"); //$NON-NLS-1$
	}

	public boolean canGetSynchronizationProgress() {
		return false;
	}

	public int getSynchronizationProgress() throws TeamRepositoryException {
		throw new UnsupportedOperationException("Synchronize users is not supported by the registry type configured"); //$NON-NLS-1$
	}
	
	public void disableAdminUser() throws TeamRepositoryException {
		// Removes the user id ADMIN from every group in ALL_GROUPS. getRegistry is called on each
		// pass, so the registry is created on first use if needed.
		for (String group : IPermissionService.ALL_GROUPS)
			getRegistry().removeFromGroup("ADMIN", group);		
	}
}
