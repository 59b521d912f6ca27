package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.FullORMBaselineHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Full ORM Baseline Handle</b></em>'.
 */
public class FullORMBaselineHandleImpl extends SimpleItemHandleImpl implements FullORMBaselineHandle {

	/**
	 * The cached set of flags.
	 */
	protected int ALL_FLAGS = 0;

	protected FullORMBaselineHandleImpl() {
		super();
	}

	/**
	 * This handle declares no features of its own, so it supplies only its EClass. All feature
	 * access is left to the superclass.
	 */
	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.FULL_ORM_BASELINE_HANDLE;
	}

} //FullORMBaselineHandleImpl
