/*
 * Handle type for scenarios, adding no members to ISimpleItemHandle.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IScenarioHandle extends ISimpleItemHandle {
}
