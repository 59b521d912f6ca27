package com.ibm.team.tpt.internal.common.items.dto;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>UI Item DTO</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel <em>Label</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault <em>Default</em>}</li>
 * <li>{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId <em>Item Id</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsPackage#getUIItemDTO()
 * @model
 * @generated
 */
public interface UIItemDTO {

	/**
	 * Returns the value of the '<em><b>Label</b></em>' attribute. <!--
	 * begin-user-doc -->
	 * <p>
	 * DTO Label
	 * </p>
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Label</em>' attribute.
	 * @see #isSetLabel()
	 * @see #unsetLabel()
	 * @see #setLabel(String)
	 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsPackage#getUIItemDTO_Label()
	 * @model unsettable="true"
	 * @generated
	 */
	String getLabel();

	/**
	 * Sets the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel <em>Label</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Label</em>' attribute.
	 * @see #isSetLabel()
	 * @see #unsetLabel()
	 * @see #getLabel()
	 * @generated
	 */
	void setLabel(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel <em>Label</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #isSetLabel()
	 * @see #getLabel()
	 * @see #setLabel(String)
	 * @generated
	 */
	void unsetLabel();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getLabel <em>Label</em>}' attribute is set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return whether the value of the '<em>Label</em>' attribute is set.
	 * @see #unsetLabel()
	 * @see #getLabel()
	 * @see #setLabel(String)
	 * @generated
	 */
	boolean isSetLabel();

	/**
	 * Returns the value of the '<em><b>Default</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Default</em>' attribute.
	 * @see #isSetDefault()
	 * @see #unsetDefault()
	 * @see #setDefault(String)
	 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsPackage#getUIItemDTO_Default()
	 * @model unsettable="true"
	 * @generated
	 */
	String getDefault();

	/**
	 * Sets the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault <em>Default</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Default</em>' attribute.
	 * @see #isSetDefault()
	 * @see #unsetDefault()
	 * @see #getDefault()
	 * @generated
	 */
	void setDefault(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault <em>Default</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #isSetDefault()
	 * @see #getDefault()
	 * @see #setDefault(String)
	 * @generated
	 */
	void unsetDefault();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getDefault <em>Default</em>}' attribute is set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return whether the value of the '<em>Default</em>' attribute is set.
	 * @see #unsetDefault()
	 * @see #getDefault()
	 * @see #setDefault(String)
	 * @generated
	 */
	boolean isSetDefault();

	/**
	 * Returns the value of the '<em><b>Item Id</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Item Id</em>' attribute.
	 * @see #isSetItemId()
	 * @see #unsetItemId()
	 * @see #setItemId(String)
	 * @see com.ibm.team.tpt.internal.common.items.dto.ItemsPackage#getUIItemDTO_ItemId()
	 * @model unsettable="true" required="true"
	 * @generated
	 */
	String getItemId();

	/**
	 * Sets the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId <em>Item Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Item Id</em>' attribute.
	 * @see #isSetItemId()
	 * @see #unsetItemId()
	 * @see #getItemId()
	 * @generated
	 */
	void setItemId(String value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId <em>Item Id</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @see #isSetItemId()
	 * @see #getItemId()
	 * @see #setItemId(String)
	 * @generated
	 */
	void unsetItemId();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.tpt.internal.common.items.dto.UIItemDTO#getItemId <em>Item Id</em>}' attribute is set. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * @return whether the value of the '<em>Item Id</em>' attribute is set.
	 * @see #unsetItemId()
	 * @see #getItemId()
	 * @see #setItemId(String)
	 * @generated
	 */
	boolean isSetItemId();

} // UIItemDTO
