package com.ibm.team.process.internal.common;

import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a team area in the process metamodel: a team area handle whose item id can be set,
 * as the services that look a team area up by its stored id create it.
 */
public interface TeamAreaHandle extends AuditableHandle, ITeamAreaHandle {
}
