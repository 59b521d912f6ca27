package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>JPI Simple Item Small String Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage#getJPISimpleItemSmallStringHandle()
 * @model abstract="true"
 * @generated
 */
public interface JPISimpleItemSmallStringHandle extends SimpleItemHandle {
} // JPISimpleItemSmallStringHandle
