package com.ibm.team.repository.internal.tests.readaccess;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Furniture Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage#getFurnitureHandle()
 * @model interface="true" abstract="true"
 * @generated
 */
public interface FurnitureHandle extends CapitalHandle {
} // FurnitureHandle
