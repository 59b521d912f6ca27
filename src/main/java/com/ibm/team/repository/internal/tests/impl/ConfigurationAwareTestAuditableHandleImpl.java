/*
 * Handle type for the configuration-aware test auditable. It declares no features and overrides
 * only eStaticClass, so reflective calls resolve against its own model class while all other
 * behavior comes from the configuration-aware auditable handle base.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableHandleImpl;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestAuditableHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class ConfigurationAwareTestAuditableHandleImpl extends ConfigurationAwareAuditableHandleImpl implements ConfigurationAwareTestAuditableHandle {
	protected int ALL_FLAGS = 0;

	protected ConfigurationAwareTestAuditableHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.CONFIGURATION_AWARE_TEST_AUDITABLE_HANDLE;
	}

} // ConfigurationAwareTestAuditableHandleImpl
