package com.ibm.team.apt.common.resource;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to the details of a contributor's work on a development line.
 */
public interface IWorkResourceDetailsHandle extends IAuditableHandle {
}
