/*
 * Duplicates a selected stored query in two phases. A background phase fetches the full current
 * descriptor from the query's repository. A UI phase then creates a new query in the same project
 * area with a bound name and the same query type, expression and description, optionally copies
 * the public sharing associations after asking the user, and opens the copy in the query editor.
 * Both the part and the selection come from the delegate callbacks and must be set before run: run
 * reads the first selected element, and the UI phase uses the part's site for its shell and page.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IAssociation;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DuplicateQueryAction implements IObjectActionDelegate {

	private IWorkbenchPart fWorkbenchPart;
	private IStructuredSelection fSelection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart= targetPart;
	}

	public void run(IAction action) {
		// Taken into a final local so the job works on the element that was selected when the
		// action ran, even if the selection changes later.
		final Object object= fSelection.getFirstElement();
		
		new UIUpdaterJob(Messages.DuplicateQueryAction_DUPLICATING_QUERY) {
			
			// Written in the background phase and read in the UI phase; it stays null when the
			// element is not a query handle or the fetch fails, and then the UI phase does
			// nothing.
			IQueryDescriptor fQueryDescriptor;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				if (object instanceof IQueryDescriptorHandle) {
					try {
						final IQueryDescriptorHandle handle= (IQueryDescriptorHandle)object;
						final ITeamRepository repository = (ITeamRepository)handle.getOrigin();
						IAuditableClient auditableClient= (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
						fQueryDescriptor= (IQueryDescriptor)auditableClient.fetchCurrentAuditable(handle, IQueryDescriptor.FULL_PROFILE, null);
					} catch (TeamRepositoryException e) {
						// A failed fetch is only logged; the user sees no dialog and no copy is
						// made.
						fQueryDescriptor= null;
						WorkItemRCPUIPlugin.getDefault().log("Loading query failed",e); //$NON-NLS-1$
					}
				}
				return super.runInBackground(monitor);
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if (fQueryDescriptor != null) {
					final ITeamRepository repository= (ITeamRepository)fQueryDescriptor.getOrigin();
					IQueryClient queryClient= (IQueryClient)repository.getClientLibrary(IQueryClient.class);
					// The duplicate's name is the pattern message bound with the original name.
					String name= NLS.bind(Messages.DuplicateQueryAction_PATTERN_DUPLICATED_QUERY_NAME, fQueryDescriptor.getName());
					IQueryDescriptor descriptor= queryClient.createQuery(fQueryDescriptor.getProjectArea(), fQueryDescriptor.getQueryType(), name, fQueryDescriptor.getExpression());
					descriptor.setDescription(fQueryDescriptor.getDescription());
					// Only public associations are considered, and the sharing prompt appears only
					// when the original has at least one.
					final List<IAssociation> sharing= fQueryDescriptor.getAssociations().getPublicContents();
					if (!sharing.isEmpty()) {
						if (MessageDialog.openQuestion(fWorkbenchPart.getSite().getShell(),
								Messages.DuplicateQueryAction_COPY_SHARING,
								Messages.DuplicateQueryAction_COPY_SHARING_CONFIRMATION)) {
							final IAssociations copiedAssociations= descriptor.getAssociations();
							for (IAssociation association: sharing) {
								// Each new association points at the same target as the original's
								// but is created on the new descriptor's association set.
								final IAssociation copied= copiedAssociations.createAssociation(association.getTarget());
								copiedAssociations.associate(copied);
							}
						}
					}
					// Nothing in this method saves the duplicate; it is handed to the editor as
					// created.
					QueriesUI.editQuery(fWorkbenchPart.getSite().getPage(), descriptor);
				}
				return super.runInUI(monitor);
			}
		}.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			fSelection= (IStructuredSelection)selection;
		}
	}

}
