package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.repository.common.model.Auditable;

/**
 * The JUnit results a build contributes, as stored.
 */
public interface JUnitTestSuiteContribution extends Auditable, JUnitTestSuiteContributionHandle, IJUnitTestSuiteContribution {
}
