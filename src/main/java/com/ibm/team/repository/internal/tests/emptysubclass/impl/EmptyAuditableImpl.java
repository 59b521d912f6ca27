package com.ibm.team.repository.internal.tests.emptysubclass.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyAuditable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Empty Auditable</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 *
 * @generated
 */
public class EmptyAuditableImpl extends AuditableImpl implements EmptyAuditable {

    private static final long serialVersionUID = 1L;

	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * Default constructor, not supported!
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected EmptyAuditableImpl() {
		// protect default constructor to prevent it use!!
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return EmptysubclassPackage.Literals.EMPTY_AUDITABLE;
	}

} // EmptyAuditableImpl
