package com.ibm.team.links.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle to an auditable link: a typed connection from a source reference to a target reference.
 */
public interface ILinkHandle extends IAuditableHandle {
}
