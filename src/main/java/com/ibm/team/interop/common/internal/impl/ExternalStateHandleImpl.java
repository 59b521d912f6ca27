package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.internal.ExternalStateHandle;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import java.io.Serializable;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>External State Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ExternalStateHandleImpl extends AuditableHandleImpl implements
		ExternalStateHandle, Serializable {
	/**
	 * @ADDED Serializable
	 */
	private static final long serialVersionUID = -186017388707497985L;
	/**
	 * The flag representing the state of the <em>All Flags</em> property.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ExternalStateHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return InteropPackage.Literals.EXTERNAL_STATE_HANDLE;
	}

} //ExternalStateHandleImpl
