package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.internal.DashboardHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Dashboard Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class DashboardHandleImpl extends SimpleItemHandleImpl implements DashboardHandle {

	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	protected DashboardHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DashboardPackage.Literals.DASHBOARD_HANDLE;
	}

} //DashboardHandleImpl
