package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.PLEEnabledProjectAreaIdHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>PLE Enabled Project Area Id Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class PLEEnabledProjectAreaIdHandleImpl extends SimpleItemHandleImpl implements PLEEnabledProjectAreaIdHandle {
	/**
	 * The cached model of all isSet flags.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected PLEEnabledProjectAreaIdHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return VvcmodelPackage.Literals.PLE_ENABLED_PROJECT_AREA_ID_HANDLE;
	}

} // PLEEnabledProjectAreaIdHandleImpl
