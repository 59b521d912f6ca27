/*
 * Extends the bundle activation manager owner contract with access to its activation manager,
 * running an action with its service dependencies and returning the action's result, a read lock
 * over optional services, a started flag, configuration refresh and the implementation class name.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManagerOwner;

public interface IActivationManagerOwner extends IBundleActivationManagerOwner {

	IBundleActivationManager getBundleActivationManager();

	<E> E withServiceDependencies(OsgiServicesManager.RunnableWithServiceDependencies<E> action);
	
	void releaseOptionalServicesReadLock();
	
	void acquireOptionalServicesReadLock();

	boolean isStarted();

	void updateConfigurationProperties() throws TeamServiceRegistryException;

	/**
	 * @return the implementation class name
	 */
	String getImplementationClassName();

}
