/*
 * Adapts the shared workspace-update warning handler to a single-component replace. Each of the
 * three warning callbacks it overrides delegates to the matching replace-specific helper inherited
 * from WarnWorkspaceUpdate. Its only state is the namespace being replaced, which is handed on
 * when the multiple-hierarchy check runs.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Handles some of the warnings for replacing a component with a configuration of the same or a different component
 *
 */
class ReplaceComponentWithWorkspaceComponentAction$1$1 extends WarnWorkspaceUpdate {


	/**
	 * Namespace of the component being replaced. It is set once at construction and read only by
	 * the multiple-hierarchy check.
	 */
	private final WorkspaceNamespace toReplace;

	ReplaceComponentWithWorkspaceComponentAction$1$1(
			UIContext context,
			String title,
			String description,
			String captionReplace,
			String captionReplaceAnyway,
			WorkspaceNamespace toReplace) {
		// The title, description and both button captions go unchanged to the base handler; only
		// the namespace is kept here.
		super(context, title, description, captionReplace, captionReplaceAnyway);

		this.toReplace = toReplace;

	}

	

	@Override
	public int noBackupBaselineForComponent(Collection<ConfigurationFacade> configurations, IProgressMonitor monitor) {
		return noBackupBaselineForReplace(configurations, monitor);
	}


	

	@Override
	public  int componentInMultipleHierarchies(IWorkspaceConnection workspace,
			Collection<IComponentHandle> selectedComponents, Collection<IComponentHandle> subcomponents, IProgressMonitor monitor) {
		// Wraps the one replaced namespace in an immutable one-element list, so the helper sees
		// exactly this component as the replace target.
		return	componentInMultipleHierarchiesForReplace(workspace, selectedComponents, subcomponents, Collections.singletonList(toReplace), monitor);		
	}

	@Override
	public int inaccessibleComponentsNotInSeedWorkspace(Collection<ConfigurationFacade> inaccessibleComponents, IProgressMonitor monitor) {
		return inaccessibleComponentsNotInSeedWorkspaceForReplace(inaccessibleComponents, monitor);
	}
	
}
