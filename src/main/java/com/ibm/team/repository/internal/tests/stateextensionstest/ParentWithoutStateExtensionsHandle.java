package com.ibm.team.repository.internal.tests.stateextensionstest;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Parent Without State Extensions Handle</b></em>'. <!--
 * end-user-doc -->
 * 
 * <!-- begin-model-doc --> Mock class without state extensions - parent extension <!-- end-model-doc -->
 * 
 * <p>
 * The following features are supported:
 * <ul>
 * </ul>
 * </p>
 * 
 * @see com.ibm.team.repository.internal.tests.stateextensionstest.StateextensionstestPackage#getParentWithoutStateExtensionsHandle()
 * @model
 * @generated
 */
public interface ParentWithoutStateExtensionsHandle extends AuditableHandle {

} // ParentWithoutStateExtensionsHandle
