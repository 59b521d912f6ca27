package com.ibm.team.build.common.model;

/**
 * A handle to the JUnit results of one test class of a test suite.
 */
public interface IJUnitTestClassHandle extends IBuildItemHandle {
}
