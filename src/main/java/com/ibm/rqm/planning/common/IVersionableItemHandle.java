package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A handle of a versionable item.
 */
public interface IVersionableItemHandle extends IAuditableHandle {
}
