package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack;

import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>URI Mapping Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage#getURIMappingHandle()
 * @model
 * @generated
 */
public interface URIMappingHandle extends AuditableHandle
{
} // URIMappingHandle
