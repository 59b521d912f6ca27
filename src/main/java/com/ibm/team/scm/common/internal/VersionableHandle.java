package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * The handle of a versionable: a file, folder or link that change sets change.
 */
public interface VersionableHandle extends AuditableHandle, IVersionableHandle {
}
