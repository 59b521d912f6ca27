/*
 * Supplies one sync context's baselines and remote activities, reached through getModel. It is
 * identified by owner and name and backed by a workspace or a baseline.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

public interface IActivitySource {
    public IComponentSyncContext getModel();

    public List getBaselines();

    public List getActivities();

    public int size();

    public IAuditable getOwner();

    public String getOwnerName();

    public String getName();

    public IWorkspace getWorkspace();

    public IBaseline getBaseline();
}
