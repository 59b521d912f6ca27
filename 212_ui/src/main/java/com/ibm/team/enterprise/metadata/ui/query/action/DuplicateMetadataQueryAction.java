/*
 * Copies a query on the server under a new name and opens the copy in the query editor, marked as
 * new and dirty. If the constructor received no name, the first copy-name pattern is applied to
 * the source label. The page comes from the part given to setActivePart, or from the active page
 * when no part was set. Any failure is shown in an error dialog naming the source query.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.enterprise.metadata.ui.query.navigator.QueryNodeEE;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.repository.client.ITeamRepository;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to duplicate a metadata query
 */
public class DuplicateMetadataQueryAction extends Action {

	private final QueryNodeEE queryNode;
	/**
	 * May be null at construction; run then fills it in.
	 */
	private String newQueryName;
	private IWorkbenchPart part;

	public DuplicateMetadataQueryAction(QueryNodeEE queryNode, String newQueryName) {
		setText(Messages.DuplicateMetadataQueryAction_LABEL);
		this.queryNode = queryNode;
		this.newQueryName = newQueryName;
	}

	public void setActivePart(IWorkbenchPart part) {
		this.part = part;
	}

	public void run() {
		if (queryNode == null) {
			return;
		}

		IWorkbenchPage page = null;
		if (part != null) {
			page = part.getSite().getPage();
		} else {
			page = FoundationUIUtils.getActivePage();
		}
		String srcName = queryNode.getLabel();
		if (newQueryName == null) {
			// The generated name is stored in the field, so later runs of the same instance reuse
			// it instead of generating a new one.
			newQueryName = generateNewName1(srcName);
		}

		try {
			ITeamRepository repo = (ITeamRepository)queryNode.getProjectAreaHandle().getOrigin();
			IMetadataQueryClient client = (IMetadataQueryClient)repo.getClientLibrary(IMetadataQueryClient.class);
			// The source is looked up by its label within its own project area, and the copy is
			// created in that same area; no progress monitor is passed.
			IMetadataQuery newQuery = client.duplicateMetadataQuery(queryNode.getProjectAreaHandle(), srcName, newQueryName, null);
			QueryEditorInput input = new QueryEditorInput(queryNode.getProjectAreaHandle(), newQuery);
			// The input is marked new and dirty before the editor opens on it.
			input.setIsNew(true);
			input.setIsDirty(true);
			page.openEditor(input, "com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditor"); //$NON-NLS-1$
		} catch (Exception e) {
			// Every exception ends here, and the error message binds the source name and the
			// exception message.
			MessageDialog.openError(page.getActivePart().getSite().getShell(),
					Messages.SourceCodeData_ERROR_TITLE,
					NLS.bind(Messages.DuplicateMetadataQueryAction_ERROR, srcName, e.getMessage()));
		}

	}


	/**
	 * MessageFormat replaces the {0} placeholder with originalName; with a pattern such as "{0}
	 * copy", "Q1" becomes "Q1 copy".
	 */
	public static String generateNewName1(String originalName) {
		return MessageFormat.format(Messages.DuplicateMetadataQueryAction_COPYNAME1, originalName);
	}


	/**
	 * Same as generateNewName1 but uses the second copy-name pattern.
	 */
	public static String generateNewName2(String originalName) {
		return MessageFormat.format(Messages.DuplicateMetadataQueryAction_COPYNAME2, originalName);
	}

}
