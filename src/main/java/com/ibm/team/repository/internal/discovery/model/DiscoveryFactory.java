package com.ibm.team.repository.internal.discovery.model;

import com.ibm.team.repository.internal.discovery.model.impl.DiscoveryFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage
 */
public interface DiscoveryFactory extends EFactory
{
  /**
   * The singleton instance of the factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated NOT
   */
  DiscoveryFactory eINSTANCE = DiscoveryFactoryImpl.init();

  /**
   * Returns a new object of class '<em>Resource</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Resource</em>'.
   * @generated
   */
  ServiceContributionResource createServiceContributionResource();

  /**
   * Returns a new object of class '<em>Resource Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Resource Handle</em>'.
   * @generated
   */
  ServiceContributionResourceHandle createServiceContributionResourceHandle();

  /**
   * Returns a new object of class '<em>Description</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Description</em>'.
   * @generated
   */
  ServiceDescription createServiceDescription();

  /**
   * Returns the package supported by this factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the package supported by this factory.
   * @generated
   */
  DiscoveryPackage getDiscoveryPackage();

} //DiscoveryFactory
