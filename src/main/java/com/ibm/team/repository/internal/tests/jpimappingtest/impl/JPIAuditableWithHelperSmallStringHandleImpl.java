package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>JPI Auditable With Helper Small String Handle</b></em>'.
 */
public class JPIAuditableWithHelperSmallStringHandleImpl extends AuditableHandleImpl implements JPIAuditableWithHelperSmallStringHandle {

	protected JPIAuditableWithHelperSmallStringHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_WITH_HELPER_SMALL_STRING_HANDLE;
	}

} //JPIAuditableWithHelperSmallStringHandleImpl
