package com.ibm.team.build.common.model;

import java.util.List;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * The JUnit results a build contributes: a test suite, its counts and test classes.
 */
public interface IJUnitTestSuiteContribution extends IAuditable, IJUnitTestSuiteContributionHandle {

	/**
	 * The item type of these items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("JUnitTestSuiteContribution", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The type id of the build result contributions that stand for these items.
	 */
	String EXTENDED_CONTRIBUTION_TYPE_ID = "com.ibm.team.build.common.model.IJUnitTestSuiteContribution"; //$NON-NLS-1$

	String PROPERTY_BUILD_RESULT = "buildResult"; //$NON-NLS-1$

	String PROPERTY_ERROR_COUNT = "errorCount"; //$NON-NLS-1$

	String PROPERTY_ERROR_DATA = "errorData"; //$NON-NLS-1$

	String PROPERTY_FAILURE_COUNT = "failureCount"; //$NON-NLS-1$

	String PROPERTY_TEST_CLASSES = "testClasses"; //$NON-NLS-1$

	String PROPERTY_TEST_COUNT = "testCount"; //$NON-NLS-1$

	String PROPERTY_TEST_SUITE_CLASS_NAME = "testSuiteClassName"; //$NON-NLS-1$

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle buildResult);

	String getTestSuiteClassName();

	void setTestSuiteClassName(String className);

	int getTestCount();

	void setTestCount(int testCount);

	int getErrorCount();

	void setErrorCount(int errorCount);

	int getFailureCount();

	void setFailureCount(int failureCount);

	/**
	 * @return the output of an error that stopped the suite, or null
	 */
	IContent getErrorData();

	void setErrorData(IContent errorData);

	/**
	 * @return the test classes of the suite
	 */
	List<IJUnitTestClassHandle> getTestClasses();
}
