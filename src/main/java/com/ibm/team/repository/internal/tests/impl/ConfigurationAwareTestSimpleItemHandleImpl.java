/*
 * Lightweight handle for the configuration-aware test simple item. It adds no attributes, and its
 * one override, eStaticClass, points EMF at the matching model class; accessors and reflection are
 * all inherited from the configuration-aware simple item handle.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareSimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.ConfigurationAwareTestSimpleItemHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class ConfigurationAwareTestSimpleItemHandleImpl extends ConfigurationAwareSimpleItemHandleImpl implements ConfigurationAwareTestSimpleItemHandle {
	protected int ALL_FLAGS = 0;

	protected ConfigurationAwareTestSimpleItemHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.CONFIGURATION_AWARE_TEST_SIMPLE_ITEM_HANDLE;
	}

} // ConfigurationAwareTestSimpleItemHandleImpl
