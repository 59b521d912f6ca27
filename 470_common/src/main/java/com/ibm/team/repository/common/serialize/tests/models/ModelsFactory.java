package com.ibm.team.repository.common.serialize.tests.models;

import com.ibm.team.repository.common.serialize.tests.models.impl.ModelsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a create
 * method for each non-abstract class of the model. <!--
 * end-user-doc -->
 * @see com.ibm.team.repository.common.serialize.tests.models.ModelsPackage
 * @generated
 */
public interface ModelsFactory extends EFactory {

	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	ModelsFactory eINSTANCE = ModelsFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>All Types</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>All Types</em>'.
	 * @generated
	 */
	AllTypes createAllTypes();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ModelsPackage getModelsPackage();

} //ModelsFactory
