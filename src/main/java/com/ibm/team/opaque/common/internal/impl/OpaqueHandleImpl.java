package com.ibm.team.opaque.common.internal.impl;

import com.ibm.team.opaque.common.internal.OpaqueHandle;
import com.ibm.team.opaque.common.internal.OpaquePackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class OpaqueHandleImpl extends AuditableHandleImpl implements OpaqueHandle {
	/**
	 * This is for enhanced bit flag management.
	 * @ordered
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected OpaqueHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return OpaquePackage.Literals.OPAQUE_HANDLE;
	}

} //OpaqueHandleImpl
