/*
 * Combines the model SimpleItemHandle with ILoggingClassDetailsHandle and declares no members.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface LoggingClassDetailsHandle extends SimpleItemHandle, ILoggingClassDetailsHandle {
}
