package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.JUnitTestSuiteContributionHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a JUnit test suite contribution.
 */
public class JUnitTestSuiteContributionHandleImpl extends AuditableHandleImpl implements JUnitTestSuiteContributionHandle {
	protected JUnitTestSuiteContributionHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.JUNIT_TEST_SUITE_CONTRIBUTION_HANDLE;
	}
}
