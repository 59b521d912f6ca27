package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.service.internal.serviceability.impl.ServiceabilityFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage
 * @generated
 */
public interface ServiceabilityFactory extends EFactory {
	/**
	 * The singleton instance of the factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	ServiceabilityFactory eINSTANCE = ServiceabilityFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>Scenario</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Scenario</em>'.
	 * @generated
	 */
	Scenario createScenario();

	/**
	 * Returns a new object of class '<em>Scenario Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Scenario Handle</em>'.
	 * @generated
	 */
	ScenarioHandle createScenarioHandle();

	/**
	 * Returns a new object of class '<em>Logging Class Details</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Logging Class Details</em>'.
	 * @generated
	 */
	LoggingClassDetails createLoggingClassDetails();

	/**
	 * Returns a new object of class '<em>Logging Class Details Handle</em>'.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a new object of class '<em>Logging Class Details Handle</em>'.
	 * @generated
	 */
	LoggingClassDetailsHandle createLoggingClassDetailsHandle();

	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ServiceabilityPackage getServiceabilityPackage();

} //ServiceabilityFactory
