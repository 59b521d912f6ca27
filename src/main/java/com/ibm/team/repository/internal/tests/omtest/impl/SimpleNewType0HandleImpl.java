package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleNewType0Handle;

import org.eclipse.emf.ecore.EClass;

/**
 * The handle adds no features of its own, so all state and feature IDs come from
 * SimpleItemHandleImpl.
 */
public class SimpleNewType0HandleImpl extends SimpleItemHandleImpl implements SimpleNewType0Handle {
	protected int ALL_FLAGS = 0;

	/**
	 * Constructs a new Simple New Type0 Handle.
	 */
	protected SimpleNewType0HandleImpl() {
	}

	/**
	 * Returns the meta object for this class.
	 */
	@Override
    protected EClass eStaticClass() {
		// Tells EMF which EClass this object is an instance of.
		return OmtestPackage.Literals.SIMPLE_NEW_TYPE0_HANDLE;
	}

} //SimpleNewType0HandleImpl
