package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.scm.common.internal.dto.ConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The ConfigurationProvider of the scm data transfer metamodel: the features of its HistoryProvider
 * supertype, kept in that class's fields.
 */
public class ConfigurationProviderImpl extends HistoryProviderImpl implements ConfigurationProvider {
	protected ConfigurationProviderImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.CONFIGURATION_PROVIDER;
	}
}
