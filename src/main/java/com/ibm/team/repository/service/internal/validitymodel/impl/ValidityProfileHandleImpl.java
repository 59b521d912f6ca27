package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Validity Profile Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class ValidityProfileHandleImpl extends AuditableHandleImpl implements ValidityProfileHandle {
	/**
	 * <em>ALL_FLAGS</em> - a composite of all boolean attributes
	 * <p>
	 * This field differs from the standard implementation in that is it
	 * always present, even if there are no boolean attributes in this class
	 * or any of its super classes.
	 * This ensures that it is always safe to use the ALL_FLAGS field in generated code.
	 * </p>
	 *
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	protected ValidityProfileHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ValiditymodelPackage.Literals.VALIDITY_PROFILE_HANDLE;
	}

} //ValidityProfileHandleImpl
