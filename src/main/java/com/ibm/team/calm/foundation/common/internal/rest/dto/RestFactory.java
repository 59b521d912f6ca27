package com.ibm.team.calm.foundation.common.internal.rest.dto;

import com.ibm.team.calm.foundation.common.internal.rest.dto.impl.RestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage
 */
public interface RestFactory extends EFactory {
  /**
   * The singleton instance of the factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   */
  RestFactory eINSTANCE = RestFactoryImpl.init();

  /**
   * Returns a new object of class '<em>Picker Description DTO</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Picker Description DTO</em>'.
   */
  PickerDescriptionDTO createPickerDescriptionDTO();

  /**
   * Returns a new object of class '<em>Service Provider DTO</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Service Provider DTO</em>'.
   */
  ServiceProviderDTO createServiceProviderDTO();

  /**
   * Returns a new object of class '<em>Resource Result DTO</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Resource Result DTO</em>'.
   */
  ResourceResultDTO createResourceResultDTO();

  /**
   * Returns a new object of class '<em>GC Info DTO</em>'.
   */
  GCInfo_DTO createGCInfo_DTO();

  /**
   * Returns a new object of class '<em>Oslc Dialog DTO</em>'.
   */
  OslcDialog_DTO createOslcDialog_DTO();

  /**
   * Returns a new object of class '<em>Link Type Owner DTO</em>'.
   */
  LinkTypeOwnerDTO createLinkTypeOwnerDTO();

  /**
   * Returns the package supported by this factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the package supported by this factory.
   */
  RestPackage getRestPackage();

} //RestFactory
