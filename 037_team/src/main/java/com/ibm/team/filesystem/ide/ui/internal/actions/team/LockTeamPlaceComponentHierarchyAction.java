/*
 * Variant of the component lock action that sends each selected component through
 * addComponentHierarchy and is enabled only when hasChildren accepts the collected wrappers.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.internal.operations.AbstractLockOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

public class LockTeamPlaceComponentHierarchyAction extends LockTeamPlaceComponentAction {

    @Override
    protected AbstractLockOperation addComponent(AbstractLockOperation operation, IWorkspaceConnection stream, IComponentHandle parent) {
        return addComponentHierarchy(operation, stream, parent);
    }

    @Override
    protected boolean isEnabled() {
        return hasChildren(teamPlaceComponentWrappers);
    }

}
