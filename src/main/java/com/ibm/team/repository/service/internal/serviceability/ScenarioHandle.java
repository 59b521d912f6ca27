package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Scenario Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @see com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage#getScenarioHandle()
 * @model kind="class"
 * @generated
 */
public interface ScenarioHandle extends SimpleItemHandle, IScenarioHandle {
} // ScenarioHandle
