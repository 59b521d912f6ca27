package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.repository.common.model.AuditableHandle;

/**
 * The handle of a build engine.
 */
public interface BuildEngineHandle extends AuditableHandle, IBuildEngineHandle {
}
