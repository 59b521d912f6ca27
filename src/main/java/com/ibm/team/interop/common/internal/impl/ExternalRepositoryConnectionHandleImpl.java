package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.internal.ExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>External Repository Connection Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ExternalRepositoryConnectionHandleImpl extends SimpleItemHandleImpl implements
		ExternalRepositoryConnectionHandle {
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
	protected ExternalRepositoryConnectionHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return InteropPackage.Literals.EXTERNAL_REPOSITORY_CONNECTION_HANDLE;
	}

} //ExternalRepositoryConnectionHandleImpl
