package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>JPI Simple Item With Two UR Ls</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri1 <em>Uri1</em>}</li>
 * <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri2 <em>Uri2</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemWithTwoURLs()
 * @model
 * @generated
 */
public interface JPISimpleItemWithTwoURLs extends SimpleItem, JPISimpleItemWithTwoURLsHandle {
    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(JpimappingtestPackage.eINSTANCE.getJPISimpleItemWithTwoURLs().getName(),
            "com.ibm.team.repository.tests.jpimappingtest");

    /**
     * Returns the value of the '<em><b>Uri1</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Uri1</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Uri1</em>' attribute.
     * @see #isSetUri1()
     * @see #unsetUri1()
     * @see #setUri1(String)
     * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemWithTwoURLs_Uri1()
     * @model unsettable="true"
     * @generated
     */
    String getUri1();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri1 <em>Uri1</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Uri1</em>' attribute.
     * @see #isSetUri1()
     * @see #unsetUri1()
     * @see #getUri1()
     * @generated
     */
    void setUri1(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri1 <em>Uri1</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetUri1()
     * @see #getUri1()
     * @see #setUri1(String)
     * @generated
     */
    void unsetUri1();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri1 <em>Uri1</em>}' attribute
     * is set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return whether the value of the '<em>Uri1</em>' attribute is set.
     * @see #unsetUri1()
     * @see #getUri1()
     * @see #setUri1(String)
     * @generated
     */
    boolean isSetUri1();

    /**
     * Returns the value of the '<em><b>Uri2</b></em>' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * <p>
     * If the meaning of the '<em>Uri2</em>' attribute isn't clear, there really should be more of a description here...
     * </p>
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Uri2</em>' attribute.
     * @see #isSetUri2()
     * @see #unsetUri2()
     * @see #setUri2(String)
     * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemWithTwoURLs_Uri2()
     * @model unsettable="true"
     * @generated
     */
    String getUri2();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri2 <em>Uri2</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Uri2</em>' attribute.
     * @see #isSetUri2()
     * @see #unsetUri2()
     * @see #getUri2()
     * @generated
     */
    void setUri2(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri2 <em>Uri2</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetUri2()
     * @see #getUri2()
     * @see #setUri2(String)
     * @generated
     */
    void unsetUri2();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithTwoURLs#getUri2 <em>Uri2</em>}' attribute
     * is set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return whether the value of the '<em>Uri2</em>' attribute is set.
     * @see #unsetUri2()
     * @see #getUri2()
     * @see #setUri2(String)
     * @generated
     */
    boolean isSetUri2();

} // JPISimpleItemWithTwoURLs
