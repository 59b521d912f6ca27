/*
 * EMF implementation of the handle for the old simple test type; it declares no features of its
 * own and reports SIMPLE_OLD_TYPE0_HANDLE as its static EClass.
 */
package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle;

import org.eclipse.emf.ecore.EClass;

public class SimpleOldType0HandleImpl extends SimpleItemHandleImpl implements SimpleOldType0Handle {
	protected int ALL_FLAGS = 0;

	protected SimpleOldType0HandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return OmtestPackage.Literals.SIMPLE_OLD_TYPE0_HANDLE;
	}

}
