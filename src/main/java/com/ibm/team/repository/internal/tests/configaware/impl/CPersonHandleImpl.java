package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableHandleImpl;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>CPerson Handle</b></em>'.
 * <!-- begin-user-doc -->
 * The following features are implemented:
 * <ul>
 * </ul>
 * </p>
 *
 * @generated
 */
public class CPersonHandleImpl extends ConfigurationAwareAuditableHandleImpl implements CPersonHandle {
	
	// pedestrian flag-field that captures and represent all flags
	protected int ALL_FLAGS = 0;
	/**
	 * Constructs an empty instance with all features in their default state.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected CPersonHandleImpl() {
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
		return ConfigawarePackage.Literals.CPERSON_HANDLE;
	}

} //CPersonHandleImpl
