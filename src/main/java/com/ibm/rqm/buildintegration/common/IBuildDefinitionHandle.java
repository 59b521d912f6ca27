package com.ibm.rqm.buildintegration.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a build definition.
 */
public interface IBuildDefinitionHandle extends IAuditableHandle {
}
