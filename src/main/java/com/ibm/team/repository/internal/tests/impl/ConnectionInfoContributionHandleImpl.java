/*
 * Handle for the connection info contribution, built on LogExContributionHandleImpl. It adds no
 * features and overrides only eStaticClass, which ties instances to their own model class.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.internal.tests.ConnectionInfoContributionHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class ConnectionInfoContributionHandleImpl extends LogExContributionHandleImpl implements ConnectionInfoContributionHandle {

	private static final long serialVersionUID = 1L;

	protected ConnectionInfoContributionHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.CONNECTION_INFO_CONTRIBUTION_HANDLE;
	}

} // ConnectionInfoContributionHandleImpl
