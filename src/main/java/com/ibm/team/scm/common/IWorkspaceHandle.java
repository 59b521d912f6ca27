package com.ibm.team.scm.common;


/**
 * A handle to a workspace or stream.
 */
public interface IWorkspaceHandle extends IContextHandle, IFlowNodeHandle {
}
