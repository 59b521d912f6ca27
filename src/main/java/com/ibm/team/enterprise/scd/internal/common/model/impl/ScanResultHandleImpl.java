package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.ScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Result Handle</b></em>'.
 * <!-- end-user-doc -->
 */
public class ScanResultHandleImpl extends SimpleItemHandleImpl implements ScanResultHandle {
	/**
	 * The flags representing which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	protected ScanResultHandleImpl() {
		super();
	}

	/**
	 * Reflective access finds this handle's features through the SCAN_RESULT_HANDLE metaclass.
	 * This class adds none of its own.
	 */
	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_RESULT_HANDLE;
	}

} //ScanResultHandleImpl
