/*
 * Workspace component wrapper for repository workspaces only, whose components may be removed only
 * at the top of a component hierarchy.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

public class ContributorPlaceComponentWrapper extends WorkspaceComponentWrapper {

    protected ContributorPlaceComponentWrapper(IWorkspaceConnection workspaceConn, IComponent component) {
        super(workspaceConn, component);
        // Construction fails an assertion when the connection is a stream.
        Assert.isTrue(!workspaceConn.isStream(), "The workspace connection must be a repository workspace");
    }

    public boolean canRemoveComponent() {
        ComponentHierarchyData hierarchyData = getHierarchyData();
        // With no hierarchy data yet, the component counts as removable; once data exists, only a
        // root (no parent) is.
        if (hierarchyData != null && !hierarchyData.isRoot()) {
            return false;
        }

        return true;
    }
}
