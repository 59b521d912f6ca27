package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableInheritedHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>JPI Auditable Inherited Handle</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public class JPIAuditableInheritedHandleImpl extends JPIAuditableBaseHandleImpl implements JPIAuditableInheritedHandle {
protected JPIAuditableInheritedHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_INHERITED_HANDLE;
	}

} //JPIAuditableInheritedHandleImpl
