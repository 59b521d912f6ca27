package com.ibm.team.repository.common.transport.internal.services;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Null Data Arg</b></em>'.
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.common.transport.internal.services.ServicesPackage#getNullDataArg()
 * @model
 * @generated
 */
public interface NullDataArg extends DataArg{
} // NullDataArg
