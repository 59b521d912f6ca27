/*
 * Workspace component wrapper limited to repository workspaces, whose removability follows a
 * forced value when one is set and otherwise the component's place in the hierarchy.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

public class ContributorPlaceComponentWrapper extends WorkspaceComponentWrapper
{

	protected ContributorPlaceComponentWrapper(IWorkspaceConnection workspaceConn, IComponent component) {
		super(workspaceConn, component);
		Assert.isTrue(!workspaceConn.isStream(), "The workspace connection must be a repository workspace"); //$NON-NLS-1$
	}

	public boolean canRemoveComponent() {
		ComponentHierarchyData hierarchyData = getHierarchyData();
		// Example: with no forced value, a non-root hierarchy node gives false, while no hierarchy
		// data or a root node gives true.
		if (fForcedCanRemoveComponentValue == null) {
			// No forced value: only components that are not nested in a hierarchy can be removed
			if (hierarchyData != null && !hierarchyData.isRoot()) {
				return false;
			}
			return true;
		}
		return fForcedCanRemoveComponentValue;
	}
	
	
}
