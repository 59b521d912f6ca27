/*
 * Removes change set links to selected work items after asking the user to confirm. run resets the
 * shared result map and lets extractSelection fill it through addLink, with links grouped by
 * repository. deleteWorkItem then asks a yes/no question and enqueues an operation that deletes
 * each repository's links through that repository's work item manager. A subclass reuses this flow
 * by overriding extractSelection and calling addLink.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action that removes the links between change sets and the selected work items.
 */
public class RemoveWorkItemAction extends AbstractActionDelegate {

	/**
	 * The links to remove, grouped by repository.
	 */
	protected Map<ITeamRepository, List<ILink>> result;

	/**
	 * Run the action to remove the links of the selected items.
	 * 
	 */
	public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
		// A fresh map each run, so links from an earlier selection are not deleted again.
		result = new HashMap<ITeamRepository, List<ILink>>();

		extractSelection(selection);

		// Nothing collected means no dialog and no operation.
		if (result.size() == 0) {
			return;
		}

		deleteWorkItem(shell, getOperationRunner(), result);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The action is enabled for any selection; the selection checks happen in extractSelection
		// when it runs.
		boolean enable = true;
		
		action.setEnabled(enable);
	}

	/**
	 * Collect the links of the selected work items.
	 * 
	 * @param selection
	 *            {@link ISelection}
	 * @return boolean indicating if the selection contained only work items
	 */
	@SuppressWarnings("unchecked")
	protected boolean extractSelection(ISelection selection) {
		boolean enable = false;
		List list = ((IStructuredSelection) selection).toList();

		Set contexts = ComponentSyncUtil.getContexts(list);
		Set[] filtered = ComponentSyncUtil.filter(list, new Class[] {IFileSystemWorkItem.class, Object.class});
		// Links are collected only when the selection has at least one context, all contexts are
		// logged in, the set filtered for Object is empty and the set for IFileSystemWorkItem is
		// not; otherwise result stays empty.
		if (contexts.size() != 0 && ComponentSyncUtil.allLoggedIn(contexts) && filtered[1].size() == 0 && filtered[0].size() != 0) {
			enable = true;
			for(Iterator<IFileSystemWorkItem> i = filtered[0].iterator(); i.hasNext();) {
				IFileSystemWorkItem item = i.next();
				Object repo = item.getWorkItemHandle().getOrigin();
				ILink link = item.getLink();
				// Items whose origin is not a team repository, or that carry no link, are skipped
				// without notice.
				if (repo instanceof ITeamRepository && link != null) {
					addLink(link, (ITeamRepository)repo);
				}
			}
		}
		return enable;
	}

	private void deleteWorkItem(final Shell shell, IOperationRunner runner, final Map<ITeamRepository, List<ILink>> linksByRepo) {
		
		String dialogTitle = Messages.RemoveChangeSetReasonsActions_2;
		String dialogMessage = Messages.RemoveChangeSetReasonsActions_3;
		
		// If we are removing a single link from a single repository then change the dialog message a bit.
		if (linksByRepo != null && linksByRepo.size() == 1) {
			List<ILink> links = linksByRepo.entrySet().iterator().next().getValue();
			if (links != null && links.size() == 1) {
				dialogMessage = Messages.RemoveChangeSetReasonsActions_10;
			}
		}
		
		if (!MessageDialog.openQuestion(shell, dialogTitle, dialogMessage)) {
			return;
		}
		
		runner.enqueue(Messages.RemoveChangeSetReasonsActions_4, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				try {
					// One progress unit per repository; a repository with a null or empty list is
					// skipped and its unit goes unused.
					monitor.beginTask(Messages.RemoveChangeSetReasonsActions_4, linksByRepo.size());
					
					Set<Map.Entry<ITeamRepository,List<ILink>>> entries = linksByRepo.entrySet();
					for (Map.Entry<ITeamRepository,List<ILink>> entry : entries) {
						ITeamRepository repo = entry.getKey();
						if (entry.getValue() == null || entry.getValue().isEmpty()) {
							continue; // nothing to delete from this repository
						}
						IFileSystemWorkItemManager linkService = (IFileSystemWorkItemManager) repo.getClientLibrary(IFileSystemWorkItemManager.class);
						List<ILink> links = entry.getValue();
						linkService.deleteLinks(links, new SubProgressMonitor(monitor, 1));
					}
				} finally {
					monitor.done();
				}
			}
		});
	}
	
	/**
	 * Puts the list back every time, which registers a newly created list; links are appended
	 * without a duplicate check.
	 */
	protected void addLink(ILink link, ITeamRepository repo) {
		List<ILink> links = result.get(repo);
		if (links == null) {
			links = new ArrayList<ILink>();
		}
		links.add(link);
		result.put(repo, links);
	}	
}
