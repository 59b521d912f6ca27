package com.ibm.team.repository.internal.discovery.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Resource Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.ibm.team.repository.internal.discovery.model.DiscoveryPackage#getServiceContributionResourceHandle()
 * @model
 * @generated
 */
public interface ServiceContributionResourceHandle extends SimpleItemHandle {
} // ServiceContributionResourceHandle
