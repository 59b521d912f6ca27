package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;
/**
 * A handle to a versionable: a file, folder or link whose states are kept.
 */
public interface IVersionableHandle extends IAuditableHandle {
}
