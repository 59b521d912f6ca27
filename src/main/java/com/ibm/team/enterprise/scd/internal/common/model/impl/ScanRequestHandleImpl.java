package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Request Handle</b></em>'.
 * <!-- end-user-doc -->
 */
public class ScanRequestHandleImpl extends SimpleItemHandleImpl implements ScanRequestHandle {
	/**
	 * The flags representing which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	protected ScanRequestHandleImpl() {
		super();
	}

	/**
	 * Reflective access finds this handle's features through the SCAN_REQUEST_HANDLE metaclass.
	 * This class adds none of its own.
	 */
	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_REQUEST_HANDLE;
	}

} //ScanRequestHandleImpl
