/*
 * Opens the query editor on a new QueryEditorInput bound to a project area, which is fixed by the
 * constructor or taken from the selection. The editor opens in the page of the part given to
 * setActivePart if there is one, otherwise in the workbench's active page.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditorInput;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class NewMetadataQueryAction extends Action implements IObjectActionDelegate {
	
	private IWorkbenchPart part;
	private IProjectAreaHandle projectArea;
	
	public NewMetadataQueryAction() {
		this(null);
	}
	
	public NewMetadataQueryAction(IProjectAreaHandle projectArea) {
		setText(Messages.NewMetadataQueryAction_LABEL);
		this.projectArea = projectArea;
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;		
	}
	
	@Override
	public void run() {
		run(null);
	}

	public void run(IAction action) {
		// Without an active part, fall back to the active workbench page
		IWorkbenchPage page = null;
		if (part != null) {
			page = part.getSite().getPage();
		}
		else {
			page = FoundationUIUtils.getActivePage();
		}
		try {
			QueryEditorInput input = new QueryEditorInput(projectArea);
			// Any failure to open the editor is caught and only printed to standard error; no
			// dialog is shown.
			page.openEditor(input, "com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditor"); //$NON-NLS-1$
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		IStructuredSelection sselection = (IStructuredSelection) selection;
		// An empty selection, or a first element that is not an IProjectAreaHandle, keeps the
		// previous project area, which may be null.
		if (!sselection.isEmpty()) {
			Object obj = sselection.getFirstElement();
			if (obj instanceof IProjectAreaHandle) {
				projectArea = (IProjectAreaHandle) obj;
			}
		}
	}
}
