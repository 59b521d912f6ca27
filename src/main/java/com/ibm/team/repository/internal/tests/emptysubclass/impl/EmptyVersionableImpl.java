package com.ibm.team.repository.internal.tests.emptysubclass.impl;

import com.ibm.team.repository.common.model.impl.UnmanagedItemImpl;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptyVersionable;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Empty Versionable</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 *
 * @generated
 */
public class EmptyVersionableImpl extends UnmanagedItemImpl implements
		EmptyVersionable {

    private static final long serialVersionUID = 1L;

	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * Default constructor, not supported!
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected EmptyVersionableImpl() {
		// protect default constructor to prevent it use!!
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return EmptysubclassPackage.Literals.EMPTY_VERSIONABLE;
	}

} // EmptyVersionableImpl
