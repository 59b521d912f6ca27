package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl.GlobalConfigurationModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage
 * @generated
 */
public interface GlobalConfigurationModelFactory extends EFactory {

    /**
     * The singleton instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
	GlobalConfigurationModelFactory eINSTANCE = GlobalConfigurationModelFactoryImpl.init();

	/**
     * Returns a new object of class '<em>Global Configuration</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Global Configuration</em>'.
     * @generated
     */
	GlobalConfiguration createGlobalConfiguration();

	/**
     * Returns a new object of class '<em>Global Configuration Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Global Configuration Handle</em>'.
     * @generated
     */
	GlobalConfigurationHandle createGlobalConfigurationHandle();

	/**
     * Returns a new object of class '<em>Uri Pair</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Uri Pair</em>'.
     * @generated
     */
	UriPair createUriPair();

	/**
     * Returns a new object of class '<em>Uri Pair Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Uri Pair Handle</em>'.
     * @generated
     */
	UriPairHandle createUriPairHandle();

	/**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the package supported by this factory.
     * @generated
     */
	GlobalConfigurationModelPackage getGlobalConfigurationModelPackage();

} //GlobalConfigurationModelFactory
