package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a JUnit test suite contribution.
 */
public interface JUnitTestSuiteContributionHandle extends AuditableHandle, IJUnitTestSuiteContributionHandle {
}
