package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.model.Auditable;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>URI Mapping</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getUri <em>Uri</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getETag <em>ETag</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getItem <em>Item</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage#getURIMapping()
 * @model
 * @generated
 */
public interface URIMapping extends Auditable, URIMappingHandle
{
  /**
   * Returns the value of the '<em><b>Uri</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Uri</em>' attribute.
   * @see #isSetUri()
   * @see #unsetUri()
   * @see #setUri(String)
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage#getURIMapping_Uri()
   * @model unsettable="true"
   * @generated
   */
  String getUri();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getUri <em>Uri</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Uri</em>' attribute.
   * @see #isSetUri()
   * @see #unsetUri()
   * @see #getUri()
   * @generated
   */
  void setUri(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getUri <em>Uri</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetUri()
   * @see #getUri()
   * @see #setUri(String)
   * @generated
   */
  void unsetUri();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getUri <em>Uri</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Uri</em>' attribute is set.
   * @see #unsetUri()
   * @see #getUri()
   * @see #setUri(String)
   * @generated
   */
  boolean isSetUri();

  /**
   * Returns the value of the '<em><b>ETag</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>ETag</em>' attribute.
   * @see #isSetETag()
   * @see #unsetETag()
   * @see #setETag(String)
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage#getURIMapping_ETag()
   * @model unsettable="true"
   * @generated
   */
  String getETag();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getETag <em>ETag</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>ETag</em>' attribute.
   * @see #isSetETag()
   * @see #unsetETag()
   * @see #getETag()
   * @generated
   */
  void setETag(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getETag <em>ETag</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetETag()
   * @see #getETag()
   * @see #setETag(String)
   * @generated
   */
  void unsetETag();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getETag <em>ETag</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>ETag</em>' attribute is set.
   * @see #unsetETag()
   * @see #getETag()
   * @see #setETag(String)
   * @generated
   */
  boolean isSetETag();

  /**
   * Returns the value of the '<em><b>Item</b></em>' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Item</em>' reference.
   * @see #isSetItem()
   * @see #unsetItem()
   * @see #setItem(IItemHandle)
   * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage#getURIMapping_Item()
   * @model unsettable="true"
   * @generated
   */
  IItemHandle getItem();

  /**
   * Sets the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getItem <em>Item</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Item</em>' reference.
   * @see #isSetItem()
   * @see #unsetItem()
   * @see #getItem()
   * @generated
   */
  void setItem(IItemHandle value);

  /**
   * Unsets the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getItem <em>Item</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetItem()
   * @see #getItem()
   * @see #setItem(IItemHandle)
   * @generated
   */
  void unsetItem();

  /**
   * Returns whether the value of the '{@link com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping#getItem <em>Item</em>}' reference is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Item</em>' reference is set.
   * @see #unsetItem()
   * @see #getItem()
   * @see #setItem(IItemHandle)
   * @generated
   */
  boolean isSetItem();

} // URIMapping
