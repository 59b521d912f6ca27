package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack;

import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl.CompatibilitypackFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage
 * @generated
 */
public interface CompatibilitypackFactory extends EFactory
{
  /**
   * The singleton instance of the factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  CompatibilitypackFactory eINSTANCE = CompatibilitypackFactoryImpl.init();

  /**
   * Returns a new object of class '<em>URI Mapping</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>URI Mapping</em>'.
   * @generated
   */
  URIMapping createURIMapping();

  /**
   * Returns a new object of class '<em>URI Mapping Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>URI Mapping Handle</em>'.
   * @generated
   */
  URIMappingHandle createURIMappingHandle();

  /**
   * Returns the package supported by this factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the package supported by this factory.
   * @generated
   */
  CompatibilitypackPackage getCompatibilitypackPackage();

} //CompatibilitypackFactory
