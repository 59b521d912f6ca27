package com.ibm.team.opaque.common.internal;

import com.ibm.team.opaque.common.internal.impl.OpaqueFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface OpaqueFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	OpaqueFactory eINSTANCE = OpaqueFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Opaque</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Opaque</em>'.
	 * @generated
	 */
	Opaque createOpaque();

	/**
	 * Returns a new object of class '<em>Opaque Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Opaque Handle</em>'.
	 * @generated
	 */
	OpaqueHandle createOpaqueHandle();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	OpaquePackage getOpaquePackage();

} //OpaqueFactory
