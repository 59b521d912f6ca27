/*
 * Adds no state of its own: every field and accessor comes from SimpleItemHandleImpl, and its only
 * change is to report CONFIGURATION_AWARE_SIMPLE_ITEM_HANDLE as its metaclass.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItemHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ConfigurationAwareSimpleItemHandle of the repository metamodel, with its features kept in fields.
 */
public class ConfigurationAwareSimpleItemHandleImpl extends SimpleItemHandleImpl implements ConfigurationAwareSimpleItemHandle {
	protected ConfigurationAwareSimpleItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONFIGURATION_AWARE_SIMPLE_ITEM_HANDLE;
	}

}
