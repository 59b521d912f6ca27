/*
 * Dilemma handler for a component replace from baseline. It routes three callbacks to the
 * inherited ...ForReplace methods of WarnWorkspaceUpdate and leaves all other callbacks with the
 * inherited behavior. The constructor gives the title, message and both button labels to the
 * superclass. It also keeps the namespace being replaced, which is needed for the
 * multiple-hierarchies check.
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
 * Dilemma handler for replacing a component from a baseline; the handled
 * dilemmas are answered with their replace variants.
 */
class ReplaceFromBaselineDilemmaHandler extends WarnWorkspaceUpdate {

	final ReplaceFromBaselineOperation operation;
	/**
	 * Used as the only entry of the singleton list passed to
	 * componentInMultipleHierarchiesForReplace.
	 */
	private final WorkspaceNamespace toReplace;

	ReplaceFromBaselineDilemmaHandler(ReplaceFromBaselineOperation o, UIContext context,
			String title,
			String message,
			String checkinAndReplaceButton,
			String replaceButton, WorkspaceNamespace namespace) {
		super(context, title, message, checkinAndReplaceButton, replaceButton);
		operation = o;
		toReplace = namespace;
	}

	@Override
	public int noBackupBaselineForComponent(
			Collection<ConfigurationFacade> configurations,
			IProgressMonitor monitor) {
		// The result of the replace variant is returned unchanged, and so is the result of each
		// override below.
		return noBackupBaselineForReplace(configurations, monitor);
	}

	@Override
	public int componentInMultipleHierarchies(IWorkspaceConnection workspace,
			Collection<IComponentHandle> allSelectedComponents,
			Collection<IComponentHandle> invalidComponents,
			IProgressMonitor monitor) {
		// Only the namespace being replaced is considered, not alternate hierarchies
		return componentInMultipleHierarchiesForReplace(workspace,
				allSelectedComponents, invalidComponents, Collections.singletonList(toReplace), monitor);
	}

	@Override
	public int inaccessibleComponentsNotInSeedWorkspace(
			Collection<ConfigurationFacade> inaccessibleComponents,
			final IProgressMonitor monitor) {
		return inaccessibleComponentsNotInSeedWorkspaceForReplace(inaccessibleComponents, monitor);
	}

}
