package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IJUnitTestCase;
import com.ibm.team.repository.common.model.Helper;

/**
 * The result of one test case as stored, within its test class.
 */
public interface JUnitTestCase extends Helper, IJUnitTestCase {
}
