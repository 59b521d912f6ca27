package com.ibm.team.repository.internal.tests.primitiveattributes;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * A representation of the model handle '<em><b>Primitive Item Handle</b></em>'. <!--
 * begin-user-doc --> <!-- end-user-doc -->
 * <!-- begin-model-doc -->
 * Test item with primitive and optional primitive attributes
 * <!-- end-model-doc -->
 * @see com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage#getPrimitiveItemHandle()
 * @generated
 */
public interface PrimitiveItemHandle extends SimpleItemHandle
{
} // PrimitiveItemHandle
