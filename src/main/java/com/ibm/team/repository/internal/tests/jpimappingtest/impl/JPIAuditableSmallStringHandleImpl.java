package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableSmallStringHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>JPI Auditable Small String Handle</b></em>'.
 */
public class JPIAuditableSmallStringHandleImpl extends AuditableHandleImpl implements JPIAuditableSmallStringHandle {

	protected JPIAuditableSmallStringHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_SMALL_STRING_HANDLE;
	}

} //JPIAuditableSmallStringHandleImpl
