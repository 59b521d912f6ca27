package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>JPI Simple Item With Helper</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getUri <em>Uri</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getJpiHelper <em>Jpi Helper</em>}</li>
 * </ul>
 * </p>
 *
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemWithHelper()
 * @model
 * @generated
 */
public interface JPISimpleItemWithHelper extends SimpleItem, JPISimpleItemWithHelperHandle {
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPISimpleItemWithHelper().getName(), "com.ibm.team.repository.tests.jpimappingtest");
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
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemWithHelper_Uri()
 * @model unsettable="true" annotation="terapia size='10'"
 * @generated
 */
	String getUri();

/**
 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getUri <em>Uri</em>}' attribute.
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
 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getUri <em>Uri</em>}' attribute.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @see #isSetUri()
 * @see #getUri()
 * @see #setUri(String)
 * @generated
 */
	void unsetUri();

/**
 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getUri <em>Uri</em>}' attribute is set.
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
 * Returns the value of the '<em><b>Jpi Helper</b></em>' containment reference.
 * <!-- begin-user-doc -->
 * <p>
 * If the meaning of the '<em>Jpi Helper</em>' containment reference isn't clear,
 * there really should be more of a description here...
 * </p>
 * <!-- end-user-doc -->
 * <!-- begin-model-doc -->
 * 
 * 
 * <!-- end-model-doc -->
 * @return the value of the '<em>Jpi Helper</em>' containment reference.
 * @see #isSetJpiHelper()
 * @see #unsetJpiHelper()
 * @see #setJpiHelper(JPIHelper)
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemWithHelper_JpiHelper()
 * @model containment="true" resolveProxies="true" unsettable="true"
 * @generated
 */
	JPIHelper getJpiHelper();

/**
 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getJpiHelper <em>Jpi Helper</em>}' containment reference.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @param value the new value of the '<em>Jpi Helper</em>' containment reference.
 * @see #isSetJpiHelper()
 * @see #unsetJpiHelper()
 * @see #getJpiHelper()
 * @generated
 */
	void setJpiHelper(JPIHelper value);

/**
 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getJpiHelper <em>Jpi Helper</em>}' containment reference.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @see #isSetJpiHelper()
 * @see #getJpiHelper()
 * @see #setJpiHelper(JPIHelper)
 * @generated
 */
	void unsetJpiHelper();

/**
 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper#getJpiHelper <em>Jpi Helper</em>}' containment reference is set.
 * <!-- begin-user-doc -->
 * <!-- end-user-doc -->
 * @return whether the value of the '<em>Jpi Helper</em>' containment reference is set.
 * @see #unsetJpiHelper()
 * @see #getJpiHelper()
 * @see #setJpiHelper(JPIHelper)
 * @generated
 */
	boolean isSetJpiHelper();

} // JPISimpleItemWithHelper
