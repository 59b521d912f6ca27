package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>JPI Simple Item Small String</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallString#getUri <em>Uri</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemSmallString()
 * @model
 * @generated
 */
public interface JPISimpleItemSmallString extends SimpleItem, JPISimpleItemSmallStringHandle {
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPISimpleItemSmallString().getName(), "com.ibm.team.repository.tests.jpimappingtest");
/**
 * Returns the value of the '<em><b>Uri</b></em>' attribute.
 * <!-- begin-user-doc -->
 * <p>
 * If the meaning of the '<em>Uri</em>' attribute isn't clear,
 * there really should be more of a description here...
 * </p>
 * <!-- end-user-doc -->
 * <!-- begin-model-doc -->
 * 
 * 
 * <!-- end-model-doc -->
 * @return the value of the '<em>Uri</em>' attribute.
 * @see #isSetUri()
 * @see #unsetUri()
 * @see #setUri(String)
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemSmallString_Uri()
 * @model unsettable="true" annotation="terapia size='20' hash='lowercase'"
 * @generated
 */
	String getUri();

/**
 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallString#getUri <em>Uri</em>}' attribute.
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
 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallString#getUri <em>Uri</em>}' attribute.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @see #isSetUri()
 * @see #getUri()
 * @see #setUri(String)
 * @generated
 */
	void unsetUri();

/**
 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemSmallString#getUri <em>Uri</em>}' attribute is set.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @return whether the value of the '<em>Uri</em>' attribute is set.
 * @see #unsetUri()
 * @see #getUri()
 * @see #setUri(String)
 * @generated
 */
	boolean isSetUri();

} // JPISimpleItemSmallString
