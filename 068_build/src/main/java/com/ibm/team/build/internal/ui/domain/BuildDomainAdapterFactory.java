/*
 * Supplies menu operation targets for build navigator nodes, returning a new target for engine
 * query, definition query or folder nodes and null for anything else.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts build domain nodes to menu operation targets.
 */
public class BuildDomainAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (IMenuOperationTarget.class == adapterType) {
			if (adaptableObject instanceof BuildEngineQueryNode) {
				return new BuildEngineMenuOperationTarget();
			} else if (adaptableObject instanceof BuildDefinitionQueryNode) {
				return new BuildDefinitionMenuOperationTarget();
			} else if (adaptableObject instanceof BuildFolderNode) {
				return new BuildFolderNodeMenuOperationTarget();
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {
		// Lists the only adapter type that getAdapter can return.
		return new Class[] { IMenuOperationTarget.class };
	}

}
