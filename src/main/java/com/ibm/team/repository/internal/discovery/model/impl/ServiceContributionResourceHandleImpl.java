package com.ibm.team.repository.internal.discovery.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.discovery.model.DiscoveryPackage;
import com.ibm.team.repository.internal.discovery.model.ServiceContributionResourceHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Service Contribution Resource Handle</b></em>'.
 */
public class ServiceContributionResourceHandleImpl extends SimpleItemHandleImpl implements ServiceContributionResourceHandle {

	/**
	 * Zero; nothing in this class sets any bit.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Constructs a new Service Contribution Resource Handle object.
	 */
	protected ServiceContributionResourceHandleImpl() {
		super();
	}

	/**
	 * Returns the meta object for this object's model object interface.
	 */
	protected EClass eStaticClass() {
		// Makes eClass() report the handle meta class from the discovery package rather than a
		// supertype's.
		return DiscoveryPackage.Literals.SERVICE_CONTRIBUTION_RESOURCE_HANDLE;
	}

} // ServiceContributionResourceHandleImpl
