package com.ibm.team.repository.internal.tests.stateextensionstest;

import com.ibm.team.repository.common.model.Auditable;

/**
 * <!-- begin-user-doc --> A representation of the model object '
 * <em><b>Parent Without State Extensions</b></em>'. <!-- end-user-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions#getName
 * <em>Name</em>}</li>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage#getParentWithoutStateExtensions()
 * @model
 * @generated
 */
public interface ParentWithoutStateExtensions extends Auditable,
    ParentWithoutStateExtensionsHandle {
    /**
     * Returns the value of the '<em><b>Name</b></em>' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(String)
     * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage#getParentWithoutStateExtensions_Name()
     * @model unsettable="true"
     * @generated
     */
    String getName();

    /**
     * Sets the value of the '{@link com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions#getName
     * <em>Name</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @param value
     *            the new value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     * @generated
     */
    void setName(String value);

    /**
     * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions#getName
     * <em>Name</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isSetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
    void unsetName();

    /**
     * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.stateextensionstest.ParentWithoutStateExtensions#getName
     * <em>Name</em>}' attribute is set. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(String)
     * @generated
     */
    boolean isSetName();

} // ParentWithoutStateExtensions
