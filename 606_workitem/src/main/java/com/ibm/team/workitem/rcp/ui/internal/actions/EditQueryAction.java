/*
 * Opens the query editor for the first selected element, which may be one of three kinds. A stored
 * query handle is edited directly, while a Query or a bare Expression first becomes a new work
 * item query descriptor. The class serves as a popup menu delegate (no-arg constructor, then
 * setActivePart and selectionChanged) and as a plain Action built with a part and a selection.
 * Before editing, the query's repository is validated, and the editor opens only when that
 * validation reports OK.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class EditQueryAction extends Action implements IObjectActionDelegate {

	private IStructuredSelection fSelection;
	private IWorkbenchPart fPart;


	public EditQueryAction() {
		// public no arg constructor needed for org.eclipse.ui.popupMenus
	}
	
	public EditQueryAction(IWorkbenchPart part, IStructuredSelection selection) {
		fPart= part;
		fSelection= selection;
	}
	
	public void run() {
		// Only the first element counts; further elements and unrecognised types are ignored
		// without feedback.
		Object object= getSelection().getFirstElement();
		if (object instanceof IQueryDescriptorHandle) {
			handleQueryDescriptor((IQueryDescriptorHandle)object);
		} else if (object instanceof Query) {
			Query query = (Query)object;
			handleExpression(query.getProjectArea(), query.getName(), query.getExpression());
		} else if (object instanceof Expression) {
			// A bare expression has no name, so the default name message is used; its project area
			// comes from the expression and may be null.
			handleExpression(QueryUtils.getProjectArea((Expression)object), Messages.EditQueryAction_DEFAULT_QUERY_NAME, (Expression)object);
		}
	}

	private void handleExpression(IProjectAreaHandle projectArea, String name, Expression expression) {
		// With no known project area the user picks one; a cancelled picker leaves null and the
		// action ends without creating a query.
		if (projectArea == null) {
			projectArea = ProjectAreaPicker.showDialog(getShell(), false);
		}
		if (projectArea != null) {
			ITeamRepository repository = (ITeamRepository) projectArea.getOrigin();
			IQueryClient queryClient= (IQueryClient)repository.getClientLibrary(IQueryClient.class);
			// use work item queries, can't know the query type from expressions
			IQueryDescriptor descriptor = queryClient.createQuery(projectArea, "com.ibm.team.workitem.workItemType", name, expression); //$NON-NLS-1$
			// Unlike getShell, this step has no fallback when fPart is unset.
			editQuery(fPart.getSite().getPage(), descriptor);
		}
	}

	private void handleQueryDescriptor(IQueryDescriptorHandle object) {
		editQuery(fPart.getSite().getPage(), object);
	}
	
	private void editQuery(IWorkbenchPage page, IQueryDescriptorHandle query) {
		ITeamRepository repository= (ITeamRepository)query.getOrigin();
		// Editing goes ahead only when validation returns an OK status; otherwise nothing is
		// opened here.
		if (FoundationUIUtils.validateRepository(repository, true, null).isOK()) {
			QueriesUI.editQuery(page, query);
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.fPart= targetPart;
	}
	
	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.fSelection= (IStructuredSelection) selection;
		}
	}
	
	/**
	 * Protected so a subclass can supply the selection that run works on.
	 */
	protected IStructuredSelection getSelection() {
		return fSelection;
	}

	private Shell getShell() {
		if (fPart != null)
			return fPart.getSite().getShell();
		// Used when no part has been set, as with the no-arg constructor before setActivePart.
		return Display.getDefault().getActiveShell();
	}
	
}
