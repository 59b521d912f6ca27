package com.ibm.team.repository.internal.tests.readaccess;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Computer Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getComputerHandle()
 * @model interface="true" abstract="true"
 * @generated
 */
public interface ComputerHandle extends CapitalHandle {
} // ComputerHandle
