/*
 * Opens editors for the work items tied to a selected Subversion revision, gathered from two
 * sources: the revision's comment and the stored revision links. run resolves the repository and
 * calls findLinks inside a queued repository operation, then moves to the display to open the
 * results. When nothing is found, it asks whether to link work items now. It then reuses
 * LinkToWorkItemsAction.linkWorkItemsToRevision and opens whatever the user picks.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.workitems;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.svn.common.RevisionLinks;
import com.ibm.team.scm.svn.common.SVNWorkItemExtractor;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class OpenWorkItemsAction extends AbstractWorkItemAction {
	

	/**
	 * Open an editor for the work items of the selected revision.
	 */
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {

		//Collect the work items for the selection
		final IURIReference svnReference = getSelectedRevisionReference(selection);

		// Get the team repository
		final UIContext context = getContext();
		context.getUserOperationRunner().enqueue(SVNRCPMessages.OpenWorkItemsAction_0, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// Of the 100 units, 10 go to resolving the repository and 90 to findLinks.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				final ITeamRepository teamRepository = getTeamRepository(context, selection, progress.newChild(10));
				if (teamRepository == null)
					return;
				final ProviderFactory providerFactory = getProviderFactory(teamRepository);
				
				final List<IWorkItemHandle> links = findLinks(selection, svnReference, providerFactory, teamRepository, progress.newChild(90));
				
				// Editors and dialogs open through the display's asyncExec, after the repository
				// work in this operation has finished.
				context.getDisplay().asyncExec(new Runnable() {
					public void run() {					
						if (links.size() == 0) {
							handleNoLinks(providerFactory, svnReference, teamRepository);
						} else {
							openWorkItems(links);
						}
					}
	
					// Declining the question opens nothing. Accepting opens the picked items at
					// once, even though their links are only queued to be written.
					private void handleNoLinks(final ProviderFactory providerFactory, final IURIReference svnReference, final ITeamRepository teamRepository) {
						if (MessageDialog.openQuestion(shell, 
								SVNRCPMessages.OpenWorkItemsAction_1, 
								SVNRCPMessages.OpenWorkItemsAction_2)) {
							IWorkItemHandle[] handles =LinkToWorkItemsAction.linkWorkItemsToRevision(context, 
									svnReference, teamRepository, providerFactory, getWorkItemAdapter());
							openWorkItems(handles);
						}
					}

					// There are two overloads because findLinks yields a List while the picker
					// yields an array. Both open one editor per handle, in order.
					private void openWorkItems(List<IWorkItemHandle> handles) {
						for (IWorkItemHandle workItemHandle : handles) {
							WorkItemUI.open(page, workItemHandle);			
						}
					}
					
					private void openWorkItems(IWorkItemHandle[] handles) {
						for (int i = 0; i < handles.length; i++) {
							IWorkItemHandle workItemHandle = handles[i];
							WorkItemUI.open(page, workItemHandle);				
						}
					}
				});
			}
		});
	}

	/**
	 * Comment items come first, then each link item whose item id is not already present is
	 * appended. For example, if the comment yields A and B and the links yield B and C, the result
	 * is A, B, C. The list returned by getWorkItems is extended in place, so it must accept
	 * additions.
	 */
	private List<IWorkItemHandle> findLinks(IStructuredSelection selection, 
			IURIReference svnReference, ProviderFactory providerFactory, ITeamRepository teamRepository,
			SubMonitor progress) throws TeamRepositoryException {
		// The units split as 10 for the extractor, 10 for reading the comment and 80 for querying
		// links.
		progress.beginTask(null, 100);
		List<IWorkItemHandle> workItemsFromComment = getWorkItemAdapter().getWorkItems(selection.getFirstElement(),
				teamRepository, getWorkItemExtractor(teamRepository, progress.newChild(10)), progress.newChild(10));
		List<ILink> links = RevisionLinks.findLinks(providerFactory.getLinkProvider(), svnReference, progress.newChild(80));
		IWorkItemHandle[] workItemsFromLinks = RevisionLinks.getWorkItemHandles(links);
		for (int i = 0; i < workItemsFromLinks.length; i++) {
			IWorkItemHandle handle = workItemsFromLinks[i];
			if (!contains(workItemsFromComment, handle)) {
				workItemsFromComment.add(handle);
			}
		}
		return workItemsFromComment;
	}

	/**
	 * Unlike LocalLinkUpdateOperation, this builds a new extractor on each call. On failure it
	 * logs the error and uses the shared getInstance extractor.
	 */
	private SVNWorkItemExtractor getWorkItemExtractor(ITeamRepository teamRepository, IProgressMonitor monitor) {
		SVNWorkItemExtractor workItemExtractor;
		try {
			workItemExtractor = SVNWorkItemExtractor.create((IAuditableCommon)teamRepository.getClientLibrary(IAuditableClient.class), 
					(IWorkItemCommon)teamRepository.getClientLibrary(IWorkItemClient.class), monitor);
		} catch (TeamRepositoryException e) {
			getWorkItemAdapter().logException(e);
			workItemExtractor = SVNWorkItemExtractor.getInstance();
		}
		return workItemExtractor;
	}

	private boolean contains(List<IWorkItemHandle> workItemsFromComment,
			IWorkItemHandle handle) {
		// Matches by item id rather than by handle object equality. The scan is linear for each
		// lookup.
		for (IWorkItemHandle aBugId : workItemsFromComment) {
			if (aBugId.getItemId().equals(handle.getItemId()))
				return true;
		}
		return false;
	}



}
