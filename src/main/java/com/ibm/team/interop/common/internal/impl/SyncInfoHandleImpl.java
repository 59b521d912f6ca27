package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.SyncInfoHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Sync Info Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class SyncInfoHandleImpl extends SimpleItemHandleImpl implements SyncInfoHandle {
	/**
	 * The flags representing the maximum value of set bits in all_flags.
	 *
	 * @generated This field/method will be replaced during code generation.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SyncInfoHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return InteropPackage.Literals.SYNC_INFO_HANDLE;
	}

} //SyncInfoHandleImpl
