package com.ibm.team.repository.internal.tests.readaccess;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Book Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getBookHandle()
 * @model interface="true" abstract="true"
 * @generated
 */
public interface BookHandle extends AuditableHandle {
} // BookHandle
