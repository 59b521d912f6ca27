package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Capital Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getCapitalHandle()
 * @model interface="true" abstract="true"
 * @generated
 */
public interface CapitalHandle extends AuditableHandle {
} // CapitalHandle
