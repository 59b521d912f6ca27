package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableBaseHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>JPI Auditable Base Handle</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public abstract class JPIAuditableBaseHandleImpl extends AuditableHandleImpl implements JPIAuditableBaseHandle {
	/**
	 * A bit field of flags indicating the values of attributes.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Default constructor.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
protected JPIAuditableBaseHandleImpl() {
		super();
	}

protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_BASE_HANDLE;
	}

} //JPIAuditableBaseHandleImpl
