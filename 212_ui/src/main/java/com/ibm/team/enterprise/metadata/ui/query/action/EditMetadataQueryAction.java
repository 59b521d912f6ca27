/*
 * Opens an existing query in the query editor. The constructor keeps only the node's project area
 * and label, so the query is looked up by name each time the action runs. run fetches the query
 * through the client library of the project area's repository, wraps it in a QueryEditorInput, and
 * opens the editor by its id. A wait cursor is shown on the part's shell while this happens.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.ui.query.navigator.QueryNodeEE;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to open a query into an editor
 */
public class EditMetadataQueryAction extends Action {

	private IWorkbenchPart part;
	private IProjectAreaHandle projectArea;
	private String name;

	public EditMetadataQueryAction(QueryNodeEE queryNode) {
		setText(Messages.EditMetadataQueryAction_LABEL);
		projectArea = queryNode.getProjectAreaHandle();
		name = queryNode.getLabel();
	}

	/**
	 * The action argument is ignored; only the part is kept, and it supplies the page and shell.
	 */
	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}

	public void run() {
		// The no-argument entry point delegates to run(IAction) with null.
		run(null);
	}

	public void run(IAction action) {

		IWorkbenchPage page = null;
		if (part != null) {
			page = part.getSite().getPage();
		} else {
			page = FoundationUIUtils.getActivePage();
		}

		try {
			ITeamRepository repo = (ITeamRepository)projectArea.getOrigin();
			// The wait cursor is set before the server fetch; the finally block resets it to the
			// default (null) whether the fetch succeeds or fails.
			part.getSite().getShell().setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_WAIT));
			IMetadataQueryClient client = (IMetadataQueryClient)repo.getClientLibrary(IMetadataQueryClient.class);
			// The query is fetched by the name captured at construction; a query renamed since
			// then is looked up under the old name.
			IMetadataQuery query = client.getMetadataQuery(projectArea, name, null);
			QueryEditorInput input = new QueryEditorInput(projectArea, query);
			page.openEditor(input, "com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditor"); //$NON-NLS-1$
		} catch (Exception e) {
			// The error dialog binds the query name and the exception message.
			MessageDialog.openError(part.getSite().getShell(),
					Messages.SourceCodeData_ERROR_TITLE,
					NLS.bind(Messages.EditMetadataQueryAction_ERROR, name, e.getMessage()));
		} finally {
			part.getSite().getShell().setCursor(null);
		}

	}

}
