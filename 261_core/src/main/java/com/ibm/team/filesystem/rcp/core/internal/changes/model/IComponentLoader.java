/*
 * Single-method hook that loads the listed component handles into a workspace connection and
 * reports repository failures as TeamRepositoryException.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

public interface IComponentLoader {

    public void load(IWorkspaceConnection workspace, List<? extends IComponentHandle> handles) throws TeamRepositoryException;
}
