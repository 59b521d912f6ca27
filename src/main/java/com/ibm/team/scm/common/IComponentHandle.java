package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IAuditableHandle;
/**
 * A handle to a component: a tree of versionables that workspaces, baselines and change sets name.
 */
public interface IComponentHandle extends IAuditableHandle {
}
