/*
 * Handles the action for querying build maps from a selected build definition. selectionChanged
 * enables it only for a build definition node whose definition has one of the two named dependency
 * build configuration elements. run validates the selection, which also records the node's
 * repository and definition, and then opens the query dialog. On OK it builds a parameter map and
 * runs a QueryBuildMapsAction with an outputs-by-name query. Dialogs use the window from init or
 * setActivePart, with the active workbench window as a fallback.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.dialogs.QueryBuildMapDialog;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.query.OutputsByNameBuildMapQuery;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

public class QueryBuildMapsActionDelegate extends ActionDelegate implements
		IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/*
	 * Configure ACTION_NAME and ACTION_DESCRIPTION with Strings which describe
	 * what the query action does.
	 */
	private static final String ACTION_DESCRIPTION = Messages.QueryBuildMapsActionDelegate_DEFAULTDESC;

	private static final String ACTION_NAME = Messages.QueryBuildMapsActionDelegate_DEFAULTNAME;

	private IStructuredSelection selection;

	private IWorkbenchWindow window;

	private ITeamRepository repository;

	private IBuildDefinition buildDef;

	/**
	 * Returns an error status unless the first element is a build definition node; on success it
	 * fills the repository and buildDef fields that run uses.
	 */
	protected IStatus init(IStructuredSelection selection) throws Exception {

		// If something other than a build definition is selected return
		// an error status
		Object obj = selection.getFirstElement();
		if (obj instanceof BuildDefinitionQueryNode) {

			BuildDefinitionQueryNode buildNode = (BuildDefinitionQueryNode) obj;

			repository = buildNode.getTeamRepository();

			buildDef = buildNode.getBuildDefinition();

			// Ok
			return Status.OK_STATUS;
		}

		// Error
		return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui",
				Messages.QueryBuildMapsActionDelegate_ERRORLOG);

	}

	protected IStatus validateSelection(IStructuredSelection selection) {
		// Clearing repository first makes the null check below fail if init leaves it unset, so a
		// repository from an earlier selection is not reused.
		this.repository = null;
		if (selection == null || selection.isEmpty()) {
			return Activator.getDefault().createErrorStatus(
					Messages.ViewBuildMapAction_ERROR_INVALID_SELECTION);
		}
		try {
			IStatus status = init(selection);
			// A null status from init counts as success; only a non-OK status stops validation.
			if (status != null && !status.isOK()) {
				return status;
			}
			if (this.repository == null) {
				return Activator
						.getDefault()
						.createErrorStatus(
								Messages.ViewBuildMapAction_ERROR_INVALID_SELECTION);
			}
		} catch (Exception e) {
			// An exception from init becomes an error status that carries the exception, and run
			// then logs it.
			return Activator.getDefault().createErrorStatus(
					NLS.bind(Messages.QueryBuildMapsActionDelegate_ERRORLOGNLS,
							e.getMessage()), e);
		}
		return Status.OK_STATUS;
	}

	public void run(IAction action) {
		run();
	}

	public void run() {
		if (window == null)
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = window.getShell();

		// Check the passed in parameters
		IStatus status = validateSelection(this.selection);
		if (!status.isOK()) {
			MessageDialog.openError(shell, Messages.QueryBuildMapsActionDelegate_ERRORDIALOG, status
					.getMessage());
			if (status.getException() != null) {
				Activator.getDefault().logError(status.getException());
			}
			return;
		}

		// Open build map query dialog
		QueryBuildMapDialog dlg = null;
		// A null buildDef picks the dialog form without a preset definition; otherwise the dialog
		// opens on the selected definition.
		if (buildDef == null) {
			dlg = new QueryBuildMapDialog(ACTION_NAME, ACTION_DESCRIPTION,
					repository, shell);
		} else {
			dlg = new QueryBuildMapDialog(ACTION_NAME, ACTION_DESCRIPTION,
					repository, shell, buildDef);
		}

		if (dlg.open() == IDialogConstants.OK_ID) {

			// create the query parameters
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("build.def", dlg.getBuildDefinition());
			// QueryBuildMapsAction reads file.name back from these parameters to build its result
			// label.
			parameters.put("file.name", dlg
					.getFileName());

			// create the mapQuery
			QueryBuildMapsAction action = new QueryBuildMapsAction(
					new OutputsByNameBuildMapQuery(), parameters);

			// run the Query
			action.run();
		}

	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The window taken from the part's site becomes the parent for run's dialogs.
		this.window = targetPart.getSite().getWorkbenchWindow();
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void selectionChanged(IAction action, ISelection selection) {

		// Disable the action if any other non build definition node is selected
		// Also disable action for none Enterprise build definitions
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: null;
		if (this.selection != null
				&& this.selection.getFirstElement() instanceof BuildDefinitionQueryNode) {
			BuildDefinitionQueryNode queryNode = (BuildDefinitionQueryNode) this.selection
					.getFirstElement();
			if (queryNode
					.getBuildDefinition()
					.getConfigurationElement(
							"com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement") != null
					|| queryNode
							.getBuildDefinition()
							.getConfigurationElement(
									"com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement") != null) {
				action.setEnabled(true);
				return;
			}
		}
		action.setEnabled(false);
	}

}
