package com.ibm.team.repository.internal.tests.twohelperinstances.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstancesHandle;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Two Helper Instances Handle</b></em>'.
 */
public class TwoHelperInstancesHandleImpl extends AuditableHandleImpl implements TwoHelperInstancesHandle {

	protected TwoHelperInstancesHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TwohelperinstancesPackage.Literals.TWO_HELPER_INSTANCES_HANDLE;
	}

} //TwoHelperInstancesHandleImpl
