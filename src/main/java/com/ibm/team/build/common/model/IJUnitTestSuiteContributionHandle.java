package com.ibm.team.build.common.model;

/**
 * A handle to the JUnit results a build contributes: a test suite, its counts and test classes.
 */
public interface IJUnitTestSuiteContributionHandle extends IBuildItemHandle {
}
