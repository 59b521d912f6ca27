package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ConfigurationAwareAuditableHandle of the repository metamodel, with its features kept in fields.
 */
public class ConfigurationAwareAuditableHandleImpl extends AuditableHandleImpl implements ConfigurationAwareAuditableHandle {
	protected ConfigurationAwareAuditableHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONFIGURATION_AWARE_AUDITABLE_HANDLE;
	}

}
