package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditable;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ConfigurationAwareAuditable of the repository metamodel, with its features kept in fields.
 */
public class ConfigurationAwareAuditableImpl extends AuditableImpl implements ConfigurationAwareAuditable {
	protected ConfigurationAwareAuditableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONFIGURATION_AWARE_AUDITABLE;
	}

}
