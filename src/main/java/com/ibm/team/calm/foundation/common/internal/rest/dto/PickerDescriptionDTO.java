package com.ibm.team.calm.foundation.common.internal.rest.dto;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Picker Description DTO</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getWidthHint <em>Width Hint</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getHeightHint <em>Height Hint</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getNamespace <em>Namespace</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getPickerType <em>Picker Type</em>}</li>
 * </ul>
 *
 * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO()
 */
public interface PickerDescriptionDTO {
  /**
   * Returns the value of the '<em><b>Title</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Title</em>' attribute.
   * @see #isSetTitle()
   * @see #unsetTitle()
   * @see #setTitle(String)
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO_Title()
   */
  String getTitle();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getTitle <em>Title</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Title</em>' attribute.
   * @see #isSetTitle()
   * @see #unsetTitle()
   * @see #getTitle()
   */
  void setTitle(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getTitle <em>Title</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetTitle()
   * @see #getTitle()
   * @see #setTitle(String)
   */
  void unsetTitle();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getTitle <em>Title</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Title</em>' attribute is set.
   * @see #unsetTitle()
   * @see #getTitle()
   * @see #setTitle(String)
   */
  boolean isSetTitle();

  /**
   * Returns the value of the '<em><b>Label</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Label</em>' attribute.
   * @see #isSetLabel()
   * @see #unsetLabel()
   * @see #setLabel(String)
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO_Label()
   */
  String getLabel();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getLabel <em>Label</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Label</em>' attribute.
   * @see #isSetLabel()
   * @see #unsetLabel()
   * @see #getLabel()
   */
  void setLabel(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getLabel <em>Label</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetLabel()
   * @see #getLabel()
   * @see #setLabel(String)
   */
  void unsetLabel();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getLabel <em>Label</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Label</em>' attribute is set.
   * @see #unsetLabel()
   * @see #getLabel()
   * @see #setLabel(String)
   */
  boolean isSetLabel();

  /**
   * Returns the value of the '<em><b>Url</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Url</em>' attribute.
   * @see #isSetUrl()
   * @see #unsetUrl()
   * @see #setUrl(String)
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO_Url()
   */
  String getUrl();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getUrl <em>Url</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Url</em>' attribute.
   * @see #isSetUrl()
   * @see #unsetUrl()
   * @see #getUrl()
   */
  void setUrl(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getUrl <em>Url</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetUrl()
   * @see #getUrl()
   * @see #setUrl(String)
   */
  void unsetUrl();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getUrl <em>Url</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Url</em>' attribute is set.
   * @see #unsetUrl()
   * @see #getUrl()
   * @see #setUrl(String)
   */
  boolean isSetUrl();

  /**
   * Returns the value of the '<em><b>Width Hint</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Width Hint</em>' attribute.
   * @see #isSetWidthHint()
   * @see #unsetWidthHint()
   * @see #setWidthHint(String)
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO_WidthHint()
   */
  String getWidthHint();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getWidthHint <em>Width Hint</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Width Hint</em>' attribute.
   * @see #isSetWidthHint()
   * @see #unsetWidthHint()
   * @see #getWidthHint()
   */
  void setWidthHint(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getWidthHint <em>Width Hint</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetWidthHint()
   * @see #getWidthHint()
   * @see #setWidthHint(String)
   */
  void unsetWidthHint();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getWidthHint <em>Width Hint</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Width Hint</em>' attribute is set.
   * @see #unsetWidthHint()
   * @see #getWidthHint()
   * @see #setWidthHint(String)
   */
  boolean isSetWidthHint();

  /**
   * Returns the value of the '<em><b>Height Hint</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Height Hint</em>' attribute.
   * @see #isSetHeightHint()
   * @see #unsetHeightHint()
   * @see #setHeightHint(String)
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO_HeightHint()
   */
  String getHeightHint();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getHeightHint <em>Height Hint</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Height Hint</em>' attribute.
   * @see #isSetHeightHint()
   * @see #unsetHeightHint()
   * @see #getHeightHint()
   */
  void setHeightHint(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getHeightHint <em>Height Hint</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetHeightHint()
   * @see #getHeightHint()
   * @see #setHeightHint(String)
   */
  void unsetHeightHint();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getHeightHint <em>Height Hint</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Height Hint</em>' attribute is set.
   * @see #unsetHeightHint()
   * @see #getHeightHint()
   * @see #setHeightHint(String)
   */
  boolean isSetHeightHint();

  /**
   * Returns the value of the '<em><b>Namespace</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Namespace</em>' attribute.
   * @see #isSetNamespace()
   * @see #unsetNamespace()
   * @see #setNamespace(String)
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO_Namespace()
   */
  String getNamespace();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getNamespace <em>Namespace</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Namespace</em>' attribute.
   * @see #isSetNamespace()
   * @see #unsetNamespace()
   * @see #getNamespace()
   */
  void setNamespace(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getNamespace <em>Namespace</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetNamespace()
   * @see #getNamespace()
   * @see #setNamespace(String)
   */
  void unsetNamespace();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getNamespace <em>Namespace</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Namespace</em>' attribute is set.
   * @see #unsetNamespace()
   * @see #getNamespace()
   * @see #setNamespace(String)
   */
  boolean isSetNamespace();

  /**
   * Returns the value of the '<em><b>Picker Type</b></em>' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return the value of the '<em>Picker Type</em>' attribute.
   * @see #isSetPickerType()
   * @see #unsetPickerType()
   * @see #setPickerType(String)
   * @see com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage#getPickerDescriptionDTO_PickerType()
   */
  String getPickerType();

  /**
   * Sets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getPickerType <em>Picker Type</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @param value the new value of the '<em>Picker Type</em>' attribute.
   * @see #isSetPickerType()
   * @see #unsetPickerType()
   * @see #getPickerType()
   */
  void setPickerType(String value);

  /**
   * Unsets the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getPickerType <em>Picker Type</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isSetPickerType()
   * @see #getPickerType()
   * @see #setPickerType(String)
   */
  void unsetPickerType();

  /**
   * Returns whether the value of the '{@link com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO#getPickerType <em>Picker Type</em>}' attribute is set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @return whether the value of the '<em>Picker Type</em>' attribute is set.
   * @see #unsetPickerType()
   * @see #getPickerType()
   * @see #setPickerType(String)
   */
  boolean isSetPickerType();

} // PickerDescriptionDTO
