package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;

/**
 * Adds service-dependency handling and the activated and started states to the SAT bundle
 * activation manager owner.
 */
public interface IActivationManagerOwner extends IBundleActivationManagerOwner {

	/**
	 * For bundle activation management
	 * @return the service activation manager for this bundle
	 */
	IBundleActivationManager getBundleActivationManager();

	/**
	 * Runs the given work with the prerequisite services set up.
	 */
	<E> E withServiceDependencies(OsgiServicesManager.RunnableWithServiceDependencies<E> runnableWithServiceDependencies);

	/**
	 * For protecting optional dependencies.
	 * @see OsgiServicesManager.RunnableWithServiceDependencies
	 */
	void releaseOptionalServicesReadLock();
	/**
	 * Each acquire of the optional services read lock needs a matching release on the same owner.
	 */
	void acquireOptionalServicesReadLock();

	/**
	 * Activation and start state of this owner.
	 */
	boolean isActivated();
	boolean isStarted();

	/**
	 * Rebuilds the service configuration properties.
	 */
	public void updateConfigurationProperties() throws TeamServiceRegistryException;

	/**
	 * @return the implementation class name of the owner
	 */
	public String getImplementationClassName();
}
