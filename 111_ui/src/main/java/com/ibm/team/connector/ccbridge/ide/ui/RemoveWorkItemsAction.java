/*
 * Removes the work item links of the objects currently selected, as a UI action. run checks in
 * turn for a login, a usable selection status and a task provider factory, showing a message and
 * stopping at the first check that fails. It then turns the selection into a set of key strings.
 * Those keys feed two jobs. The first finds links from each key. The second is handed the find
 * job, an adapter that opens the link selection dialog, and an adapter that reports a list of
 * sources back as an error message. Both jobs report into one progress group.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.connector.ccbridge.ide.ui.jobs.ConnectToRepoAndProjAreaJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FindLinksBySourceJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.RemoveLinksJob;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPart;

public class RemoveWorkItemsAction extends WorkItemsActionBase {
	
	/**
	 * Search for relationships from the search key. If found, ask the user to
	 * select which relationships to remove.  Remove the selected relationships.
	 */
	public void run(IAction action) {
		
		// If login() returns false, nothing else is checked and the user sees only the
		// not-logged-in message.
		if (!ConnectToRepoAndProjAreaJob.login()) {
			JFaceUtils.showMessage(Messages.WorkItemActionUtils_TITLE_NOT_LOGGED_IN,
	    			Messages.WorkItemActionUtils_MESSAGE_NOT_LOGGED_IN,
	    			0);
			return;
		}

		// m_selStatus is inherited from the base class, and when it is not OK its error text is
		// shown to the user unchanged.
		if (!m_selStatus.isOK()) {
			JFaceUtils.showMessage(Messages.RemoveWorkItemsAction_TITLE_REMOVING_WORK_ITEMS,
	    			m_selStatus.getErrorMessage(),
	    			0);
			return;
		}
		
		// A null factory means no factory was registered under the default key, so removal stops
		// here with a message.
		TaskProviderFactory factory = TaskProviderFactory.getFactory();
		if (factory == null) {
			JFaceUtils.showMessage(Messages.RemoveWorkItemsAction_TITLE_REMOVING_WORK_ITEMS,
	    			Messages.RemoveWorkItemsAction_ERROR_NO_CTE_OR_CCRC,
	    			0);
			return;
		}
		
		// An empty selection ends quietly, with no message.
		if (m_selection.isEmpty())
			return;
		
		// Save off the selected search keys
		Set<String> selectionStrings = new HashSet<String>(m_selection.size());
		// Collecting into a HashSet drops duplicate keys, so the same object selected twice yields
		// one search key; null toString results are skipped.
		Iterator<?> it = m_selection.iterator();
		while (it.hasNext()) {
			String str = it.next().toString();
			if (str != null)
				selectionStrings.add(str);
		}
		
		// Now have work item identifiers of interest from the selected objects.
		Object repo = WorkItemActionUtils.findLoggedInRepo();
		// No message is shown here: if no logged-in repository is found, the action just returns.
		if (repo == null)
			return;
		
		FindLinksBySourceJob findJob = 
			new FindLinksBySourceJob(Messages.FindLinksJob_ACTION_FINDING_LINKS,
									 selectionStrings.toArray(new String[0]),
									 repo);
		// Both jobs receive the same keys, and the remove job also holds a reference to the find
		// job.
		RemoveLinksJob removeLinksJob =
			new RemoveLinksJob(Messages.RemoveWorkItemsAction_ACTION_REMOVING_LINKS,								  
							   selectionStrings.toArray(new String[0]),
							   findJob,
							   new RemoveLinksJob.LinkSelectionAdapter() {
									// Returns the links the user picks in the selection dialog,
									// which is built from the links passed in.
									public Collection<ILink> selectLinks(Collection<ILink> links) throws TeamRepositoryException {
										return WorkItemActionUtils.selectWorkItemsDialog(links,
																						 Messages.RemoveLinksJob_TITLE_SELECT_WORK_ITEMS,
																						 Messages.RemoveLinksJob_MESSAGE_SELECT_WORK_ITEMS);
									}
								},
								
								new RemoveLinksJob.LinkVerificationReportAdapter() {
									// Builds one message: the links-required text, then one
									// tab-indented line per source in its friendly form, so two
									// sources give the header followed by two lines. The same text
									// is shown through JFaceUtils.syncExec and returned as an INFO
									// status.
									public IStatus report(Collection<String> srcs) {
										StringBuffer buf = new StringBuffer(Messages.RemoveWorkItemsAction_ERROR_LINKS_REQUIRED);
										for (String src : srcs) {
											buf.append("\n\t");
											buf.append(WorkItemActionUtils.matchFriendlySelector(src));
										}
										
										JFaceUtils.syncExec(new Runnable() {
											public void run() {
												JFaceUtils.showMessage(Messages.RemoveWorkItemsAction_ACTION_REMOVING_LINKS,
														   buf.toString(),
														   4);												
											}
										});
										
										return StatusUtil.newStatus(this, IStatus.INFO, buf.toString());
									}
								});
		
		// Each job is given 5 of the group's 15 ticks. The find job is scheduled before the remove
		// job, and both take the rule from getMutexJobRule(). Job.schedule() does not wait, so
		// pm.done() in finally runs once scheduling returns, not when the jobs end.
		IProgressMonitor pm = RemoveLinksJob.getJobManager().createProgressGroup();
		try {
			pm.beginTask(Messages.RemoveWorkItemsAction_ACTION_REMOVING_LINKS, 15);
			
			findJob.setProgressGroup(pm, 5);
			findJob.setRule(WorkItemActionUtils.getMutexJobRule());
			findJob.schedule();
			
			removeLinksJob.setProgressGroup(pm, 5);
			removeLinksJob.setRule(WorkItemActionUtils.getMutexJobRule());
			// Only the remove job is marked as user-initiated, which Eclipse uses to show it in a
			// progress dialog.
			removeLinksJob.setUser(true);
			removeLinksJob.schedule();
			
		} finally {
			pm.done();
		}
	}

	/**
	 * Ignores the event and delegates to run; the remaining overrides have empty bodies.
	 */
	public void runWithEvent(IAction action, Event event) {
		run(action);
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void dispose() {
	}

	public void init(IAction action) {
	}

}
