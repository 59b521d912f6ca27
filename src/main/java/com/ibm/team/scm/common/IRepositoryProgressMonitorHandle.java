package com.ibm.team.scm.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * A handle to a progress monitor that the repository keeps for a long-running SCM operation: the
 * client passes it to a service call, the server saves its progress in it and reads from it
 * whether the client has cancelled.
 */
public interface IRepositoryProgressMonitorHandle extends ISimpleItemHandle {
}
