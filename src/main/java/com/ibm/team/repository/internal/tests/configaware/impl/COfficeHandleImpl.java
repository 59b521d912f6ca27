package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.internal.tests.configaware.COfficeHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>COffice Handle</b></em>'.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @generated
 */
public class COfficeHandleImpl extends CCapitalHandleImpl implements COfficeHandle {
	/**
	 * Constructs an empty instance with all features in their default state.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected COfficeHandleImpl() {
		super();
	}

	/**
	 * Returns the meta object for this class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for this class.
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ConfigawarePackage.Literals.COFFICE_HANDLE;
	}

} //COfficeHandleImpl
