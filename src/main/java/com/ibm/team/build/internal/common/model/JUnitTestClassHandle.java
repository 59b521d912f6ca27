package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a JUnit test class.
 */
public interface JUnitTestClassHandle extends AuditableHandle, IJUnitTestClassHandle {
}
