package com.ibm.team.build.common.model;

import java.util.List;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * The JUnit results of one test class of a test suite.
 */
public interface IJUnitTestClass extends IAuditable, IJUnitTestClassHandle {

	/**
	 * The item type of these items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("JUnitTestClass", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	String PROPERTY_BUILD_RESULT = "buildResult"; //$NON-NLS-1$

	String PROPERTY_CLASS_NAME = "className"; //$NON-NLS-1$

	String PROPERTY_ERROR_COUNT = "errorCount"; //$NON-NLS-1$

	String PROPERTY_FAILURE_COUNT = "failureCount"; //$NON-NLS-1$

	String PROPERTY_ORDINAL = "ordinal"; //$NON-NLS-1$

	String PROPERTY_TEST_COUNT = "testCount"; //$NON-NLS-1$

	String PROPERTY_TIME_TAKEN = "timeTaken"; //$NON-NLS-1$

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle buildResult);

	String getClassName();

	void setClassName(String className);

	/**
	 * @return the place of the class in its suite
	 */
	int getOrdinal();

	void setOrdinal(int ordinal);

	/**
	 * @return how long the tests of the class took (milliseconds)
	 */
	long getTimeTaken();

	void setTimeTaken(long timeTaken);

	int getTestCount();

	void setTestCount(int testCount);

	int getErrorCount();

	void setErrorCount(int errorCount);

	int getFailureCount();

	void setFailureCount(int failureCount);

	List<IJUnitTestCase> getTestCases();
}
