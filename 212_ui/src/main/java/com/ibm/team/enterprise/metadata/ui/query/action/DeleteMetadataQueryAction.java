/*
 * Deletes the query nodes selected in a view after a Yes/No confirmation. Callers must call
 * setActivePart, which supplies the shell, and setSelection before run; run returns at once on a
 * null selection. Inside a cancelable progress dialog, the runnable collects the label of every
 * selected QueryNodeEE and takes the project area and client from the first node. It then sends
 * all names in one bulk delete. On success, the team artifacts view is refreshed and editors
 * showing those names are closed. The deletedNames and projectArea fields carry results from the
 * anonymous runnable back to the code after the dialog.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.ui.query.navigator.QueryNodeEE;
import com.ibm.team.enterprise.metadata.ui.query.view.ViewUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to delete the selected metadata queries within the project area
 */
public class DeleteMetadataQueryAction extends Action {

	private IWorkbenchPart part;
	private IStructuredSelection selection;

	public DeleteMetadataQueryAction() {
		setText(Messages.DeleteMetadataQueryAction_LABEL);
	}

	public void setSelection(IStructuredSelection selection) {
		this.selection = selection;
	}

	/**
	 * Both fields are reset at the start of each confirmed run and filled inside the runnable; the
	 * post-dialog check reads them to decide whether to refresh.
	 */
	List<String> deletedNames = new ArrayList<String>();
	IProjectAreaHandle projectArea;

	public void run() {

		if (selection == null) {
			return;
		}

		// The last argument, 1, makes No the default button, so pressing Enter does not delete.
		MessageDialog dialog = new MessageDialog(part.getSite().getShell(),
				Messages.DeleteMetadataQueryAction_CONFIRM_TITLE,
				null, Messages.DeleteMetadataQueryAction_CONFIRM_MESSAGE,
				MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
				1);
		dialog.setBlockOnOpen(true);
		// 0 is the index of YES_LABEL in the button array; any other result leaves the queries in
		// place.
		if (dialog.open() == 0) {

			try {

				deletedNames.clear();
				projectArea = null;

				// fork=false runs the runnable on the UI thread, and cancelable=true lets the user
				// request a cancel.
				new ProgressMonitorDialog(part.getSite().getShell()).run(false,
						true, new IRunnableWithProgress() {

							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {

								try {
									// Every element is cast to QueryNodeEE, but only the first
									// node supplies the project area and client, so all names go
									// to that one project area.
									Iterator it = selection.iterator();
									IMetadataQueryClient client = null;
									while (it.hasNext()) {
										QueryNodeEE queryNode = (QueryNodeEE)it.next();
										if (projectArea == null) {
											projectArea = queryNode.getProjectAreaHandle();
										}
										if (client == null) {
											ITeamRepository repo = (ITeamRepository)queryNode.getProjectAreaHandle().getOrigin();
											client = (IMetadataQueryClient)repo.getClientLibrary(IMetadataQueryClient.class);
										}
										deletedNames.add(queryNode.getLabel());
									}

									// The names are copied into an array for the client call; with
									// an empty selection nothing is sent.
									String[] _names = new String[deletedNames.size()];
									deletedNames.toArray(_names);
									if (projectArea != null && deletedNames.size() > 0) {
										client.deleteMetadataQueries(projectArea, _names, monitor);
									}
								} catch (TeamRepositoryException e) {
									// Wrapping makes the progress dialog rethrow the failure as an
									// InvocationTargetException, which is handled below.
									throw new InvocationTargetException(e);
								}
							}

						});

			} catch (InterruptedException e) {
				// On cancel, return without refreshing views or closing editors.
				return;
			} catch (InvocationTargetException e) {
				// The error text binds the cause's localized message, for example a server
				// refusal, into the delete error template.
				MessageDialog .openError(part.getSite().getShell(),
						Messages.DeleteMetadataQueryAction_MESSAGE_LABEL,
						Messages.bind(Messages.DeleteMetadataQueryAction_ERROR,
								((InvocationTargetException) e).getTargetException().getLocalizedMessage()));
				return;
			}

			// This point is reached only when the runnable finished without an exception, so the
			// listed names were sent for deletion.
			if (projectArea != null && deletedNames.size() > 0) {

				String[] _names = new String[deletedNames.size()];
				deletedNames.toArray(_names);

				ViewUtil.refreshTeamArtifacts();
				// Closes any editors still open on the deleted queries, matched by name.
				ViewUtil.forceCloseEditors(_names);
			}
		}
	}

	public void setActivePart(IWorkbenchPart part) {
		this.part = part;
	}

}
