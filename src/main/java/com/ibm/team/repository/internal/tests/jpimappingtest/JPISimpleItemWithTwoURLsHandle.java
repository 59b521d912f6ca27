package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>JPI Simple Item With Two UR Ls Handle</b></em>'. <!-- end-user-doc -->
 * 
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemWithTwoURLsHandle()
 * @model abstract="true"
 * @generated
 */
public interface JPISimpleItemWithTwoURLsHandle extends SimpleItemHandle {
} // JPISimpleItemWithTwoURLsHandle
