package com.ibm.team.enterprise.packaging.common.internal.model.impl;

import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.packaging.common.internal.model.PackageHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Package Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class PackageHandleImpl extends AuditableHandleImpl implements PackageHandle {

	/**
	 * A bit field used to store boolean attributes and isSet flags.
	 * @generated This field/method will be replaced during code generation 
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected PackageHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated 
	 */
	protected EClass eStaticClass() {
		return ModelPackage.Literals.PACKAGE_HANDLE;
	}

} //PackageHandleImpl
