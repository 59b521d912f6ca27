package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.JUnitTestClassHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

/**
 * The handle of a JUnit test class.
 */
public class JUnitTestClassHandleImpl extends AuditableHandleImpl implements JUnitTestClassHandle {
	protected JUnitTestClassHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.JUNIT_TEST_CLASS_HANDLE;
	}
}
