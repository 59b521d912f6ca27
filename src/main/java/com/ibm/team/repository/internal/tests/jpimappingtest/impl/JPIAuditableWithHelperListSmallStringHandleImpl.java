package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperListSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>JPI Auditable With Helper List Small String Handle</b></em>'.
 */
public class JPIAuditableWithHelperListSmallStringHandleImpl extends AuditableHandleImpl implements JPIAuditableWithHelperListSmallStringHandle {

	protected JPIAuditableWithHelperListSmallStringHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_WITH_HELPER_LIST_SMALL_STRING_HANDLE;
	}

} //JPIAuditableWithHelperListSmallStringHandleImpl
