package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import com.ibm.team.repository.service.internal.vvc.vvcmodel.impl.VvcmodelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * <!-- begin-user-doc -->
 * The <b>Factory</b> for the model.
 * It provides a create method for each non-abstract class of the model.
 * <!-- end-user-doc -->
 * @see com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage
 * @generated
 */
public interface VvcmodelFactory extends EFactory
{
  /**
   * The singleton instance of the factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   */
  VvcmodelFactory eINSTANCE = VvcmodelFactoryImpl.init();

  /**
   * Returns a new object of class '<em>Configuration</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Configuration</em>'.
   * @generated
   */
  Configuration createConfiguration();

  /**
   * Returns a new object of class '<em>Configuration Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Configuration Handle</em>'.
   * @generated
   */
  ConfigurationHandle createConfigurationHandle();

  /**
   * Returns a new object of class '<em>Version</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Version</em>'.
   * @generated
   */
  Version createVersion();

  /**
   * Returns a new object of class '<em>Version Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Version Handle</em>'.
   * @generated
   */
  VersionHandle createVersionHandle();

  /**
   * Returns a new object of class '<em>Component</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Component</em>'.
   * @generated
   */
  Component createComponent();

  /**
   * Returns a new object of class '<em>Component Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Component Handle</em>'.
   * @generated
   */
  ComponentHandle createComponentHandle();

  /**
   * Returns a new object of class '<em>Change Set</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Change Set</em>'.
   * @generated
   */
  ChangeSet createChangeSet();

  /**
   * Returns a new object of class '<em>Change Set Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Change Set Handle</em>'.
   * @generated
   */
  ChangeSetHandle createChangeSetHandle();

  /**
   * Returns a new object of class '<em>Delivered Change</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Delivered Change</em>'.
   * @generated
   */
  DeliveredChange createDeliveredChange();

  /**
   * Returns a new object of class '<em>Delivered Change Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Delivered Change Handle</em>'.
   * @generated
   */
  DeliveredChangeHandle createDeliveredChangeHandle();

  /**
   * Returns a new object of class '<em>Deliver Session Version Info</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Deliver Session Version Info</em>'.
   * @generated
   */
  DeliverSessionVersionInfo createDeliverSessionVersionInfo();

  /**
   * Returns a new object of class '<em>Deliver Session Version Info Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Deliver Session Version Info Handle</em>'.
   * @generated
   */
  DeliverSessionVersionInfoHandle createDeliverSessionVersionInfoHandle();

  /**
   * Returns a new object of class '<em>Deliver Session</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Deliver Session</em>'.
   * @generated
   */
  DeliverSession createDeliverSession();

  /**
   * Returns a new object of class '<em>Deliver Session Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>Deliver Session Handle</em>'.
   * @generated
   */
  DeliverSessionHandle createDeliverSessionHandle();

  /**
   * Returns a new object of class '<em>PLE Enabled Project Area Id</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>PLE Enabled Project Area Id</em>'.
   * @generated
   */
  PLEEnabledProjectAreaId createPLEEnabledProjectAreaId();

  /**
   * Returns a new object of class '<em>PLE Enabled Project Area Id Handle</em>'.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return a new object of class '<em>PLE Enabled Project Area Id Handle</em>'.
   * @generated
   */
  PLEEnabledProjectAreaIdHandle createPLEEnabledProjectAreaIdHandle();

  /**
   * Returns the package supported by this factory.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the package supported by this factory.
   * @generated
   */
  VvcmodelPackage getVvcmodelPackage();

} // VvcmodelFactory
