/*
 * Handle-side EMF object for an enterprise configuration: it holds no state of its own and,
 * through eStaticClass, reports ModelPackage's ENTERPRISE_CONFIGURATION_HANDLE class so reflective
 * EMF code treats its instances as that class.
 */
package com.ibm.team.enterprise.internal.common.common.model.impl;

import com.ibm.team.enterprise.internal.common.common.model.EnterpriseConfigurationHandle;
import com.ibm.team.enterprise.internal.common.common.model.ModelPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * Enterprise Configuration Item Handle Implementation
 */
public class EnterpriseConfigurationHandleImpl extends AuditableHandleImpl
		implements EnterpriseConfigurationHandle {
	/**
	 * Bit flags of this object.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Protected, so instances are built through
	 * ModelFactoryImpl.createEnterpriseConfigurationHandle.
	 */
	protected EnterpriseConfigurationHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ModelPackage.Literals.ENTERPRISE_CONFIGURATION_HANDLE;
	}

} // EnterpriseConfigurationHandleImpl
