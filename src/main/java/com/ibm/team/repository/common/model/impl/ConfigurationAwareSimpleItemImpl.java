package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItem;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ConfigurationAwareSimpleItem of the repository metamodel, with its features kept in fields.
 */
public class ConfigurationAwareSimpleItemImpl extends SimpleItemImpl implements ConfigurationAwareSimpleItem {
	protected ConfigurationAwareSimpleItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONFIGURATION_AWARE_SIMPLE_ITEM;
	}

}
