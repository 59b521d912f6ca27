package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableWithHelperHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>JPI Auditable With Helper Handle</b></em>'.
 */
public class JPIAuditableWithHelperHandleImpl extends AuditableHandleImpl implements JPIAuditableWithHelperHandle {

	protected JPIAuditableWithHelperHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_WITH_HELPER_HANDLE;
	}

} //JPIAuditableWithHelperHandleImpl
