package com.ibm.team.repository.internal.tests.stateextensionstest;

import com.ibm.team.repository.common.IItemType;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Child With State Extensions</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions#getSubclassName
 * <em>Subclass Name</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage#getChildWithStateExtensions()
 * @model
 * @generated
 */
public interface ChildWithStateExtensions extends ParentWithoutStateExtensions,
    ChildWithStateExtensionsHandle {
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			 StateextensionstestPackage.eINSTANCE.getChildWithStateExtensions().getName(),
			 StateextensionstestPackage.eNS_URI);
    /**
     * Returns the value of the '<em><b>Subclass Name</b></em>' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Subclass Name</em>' attribute.
     * @see #isSetSubclassName()
     * @see #unsetSubclassName()
     * @see #setSubclassName(String)
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage#getChildWithStateExtensions_SubclassName()
     * @model unsettable="true"
     * @generated
     */
    String getSubclassName();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions#getSubclassName
     * <em>Subclass Name</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Subclass Name</em>' attribute.
     * @see #isSetSubclassName()
     * @see #unsetSubclassName()
     * @see #getSubclassName()
     * @generated
     */
    void setSubclassName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions#getSubclassName
     * <em>Subclass Name</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isSetSubclassName()
     * @see #getSubclassName()
     * @see #setSubclassName(String)
     * @generated
     */
    void unsetSubclassName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.stateextensionstest.ChildWithStateExtensions#getSubclassName
     * <em>Subclass Name</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return whether the value of the '<em>Subclass Name</em>' attribute is
     *         set.
     * @see #unsetSubclassName()
     * @see #getSubclassName()
     * @see #setSubclassName(String)
     * @generated
     */
    boolean isSetSubclassName();

} // ChildWithStateExtensions
