package com.ibm.team.repository.internal.tests.readaccess;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Office Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getOfficeHandle()
 * @model interface="true" abstract="true"
 * @generated
 */
public interface OfficeHandle extends CapitalHandle {
} // OfficeHandle
