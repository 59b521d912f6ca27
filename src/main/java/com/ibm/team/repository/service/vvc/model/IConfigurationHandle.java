/*
 * Handle type for configuration items; declares no members.
 */
package com.ibm.team.repository.service.vvc.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IConfigurationHandle extends ISimpleItemHandle {
}
