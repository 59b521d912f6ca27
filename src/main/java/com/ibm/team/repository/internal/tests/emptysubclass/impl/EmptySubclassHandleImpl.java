package com.ibm.team.repository.internal.tests.emptysubclass.impl;

import com.ibm.team.repository.internal.tests.emptysubclass.EmptySubclassHandle;
import com.ibm.team.repository.internal.tests.emptysubclass.EmptysubclassPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Empty Subclass Handle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 *
 * @generated
 */
public class EmptySubclassHandleImpl extends EmptySimpleItemHandleImpl
		implements EmptySubclassHandle {

    private static final long serialVersionUID = 1L;

	/**
	 * <!-- begin-user-doc -->
	 * Default constructor, not supported!
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected EmptySubclassHandleImpl() {
		// protect default constructor to prevent it use!!
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return EmptysubclassPackage.Literals.EMPTY_SUBCLASS_HANDLE;
	}

} // EmptySubclassHandleImpl
