package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.repository.common.model.Auditable;

/**
 * The JUnit results of one test class, as stored.
 */
public interface JUnitTestClass extends Auditable, JUnitTestClassHandle, IJUnitTestClass {
}
