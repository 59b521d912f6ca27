package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;

/**
 * A reference to a repository progress monitor.
 */
public interface RepositoryProgressMonitorHandle extends SimpleItemHandle, IRepositoryProgressMonitorHandle {
}
