package com.ibm.team.repository.internal.discovery.model;

import com.ibm.team.repository.common.model.Helper;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Description</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getType <em>Type</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getContent <em>Content</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getVisibility <em>Visibility</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceDescription()
 * @model
 * @generated
 */
public interface ServiceDescription extends Helper {
  /**
   * Returns the value of the '<em><b>Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Type</em>' attribute.
   * @see #isSetType()
   * @see #unsetType()
   * @see #setType(String)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceDescription_Type()
   * @model unsettable="true"
   * @generated
   */
  String getType();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getType <em>Type</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Type</em>' attribute.
   * @see #isSetType()
   * @see #unsetType()
   * @see #getType()
   * @generated
   */
  void setType(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getType <em>Type</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetType()
   * @see #getType()
   * @see #setType(String)
   * @generated
   */
  void unsetType();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getType <em>Type</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Type</em>' attribute is set.
   * @see #unsetType()
   * @see #getType()
   * @see #setType(String)
   * @generated
   */
  boolean isSetType();

  /**
   * Returns the value of the '<em><b>Content</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Content</em>' attribute.
   * @see #isSetContent()
   * @see #unsetContent()
   * @see #setContent(String)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceDescription_Content()
   * @model unsettable="true"
   * @generated
   */
  String getContent();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getContent <em>Content</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Content</em>' attribute.
   * @see #isSetContent()
   * @see #unsetContent()
   * @see #getContent()
   * @generated
   */
  void setContent(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getContent <em>Content</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetContent()
   * @see #getContent()
   * @see #setContent(String)
   * @generated
   */
  void unsetContent();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getContent <em>Content</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Content</em>' attribute is set.
   * @see #unsetContent()
   * @see #getContent()
   * @see #setContent(String)
   * @generated
   */
  boolean isSetContent();

  /**
   * Returns the value of the '<em><b>Visibility</b></em>' attribute.
   * The literals are from the enumeration {@link com.ibm.team.repository.internal.discovery.model.Visibility}.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Visibility</em>' attribute.
   * @see com.ibm.team.repository.internal.discovery.model.Visibility
   * @see #isSetVisibility()
   * @see #unsetVisibility()
   * @see #setVisibility(Visibility)
   * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceDescription_Visibility()
   * @model unsettable="true"
   * @generated
   */
  Visibility getVisibility();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getVisibility <em>Visibility</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Visibility</em>' attribute.
   * @see com.ibm.team.repository.internal.discovery.model.Visibility
   * @see #isSetVisibility()
   * @see #unsetVisibility()
   * @see #getVisibility()
   * @generated
   */
  void setVisibility(Visibility value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getVisibility <em>Visibility</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetVisibility()
   * @see #getVisibility()
   * @see #setVisibility(Visibility)
   * @generated
   */
  void unsetVisibility();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.internal.discovery.model.ServiceDescription#getVisibility <em>Visibility</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Visibility</em>' attribute is set.
   * @see #unsetVisibility()
   * @see #getVisibility()
   * @see #setVisibility(Visibility)
   * @generated
   */
  boolean isSetVisibility();

} // ServiceDescription
