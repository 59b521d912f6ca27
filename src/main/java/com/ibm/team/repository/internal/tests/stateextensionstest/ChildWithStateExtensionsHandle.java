package com.ibm.team.repository.internal.tests.stateextensionstest;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Child With State Extensions Handle</b></em>'. <!--
 * end-user-doc -->
 * 
 * <!-- begin-model-doc --> Mock class with state extension - child extension <!-- end-model-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage#getChildWithStateExtensionsHandle()
 * @model
 * @generated
 */
public interface ChildWithStateExtensionsHandle extends ParentWithoutStateExtensionsHandle {
} // ChildWithStateExtensionsHandle
