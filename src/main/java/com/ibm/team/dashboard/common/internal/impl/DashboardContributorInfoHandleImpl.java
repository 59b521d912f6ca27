package com.ibm.team.dashboard.common.internal.impl;

import com.ibm.team.dashboard.common.internal.DashboardContributorInfoHandle;
import com.ibm.team.dashboard.common.internal.DashboardPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Dashboard Contributor Info Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class DashboardContributorInfoHandleImpl extends SimpleItemHandleImpl implements DashboardContributorInfoHandle {

	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	protected DashboardContributorInfoHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DashboardPackage.Literals.DASHBOARD_CONTRIBUTOR_INFO_HANDLE;
	}

} //DashboardContributorInfoHandleImpl
