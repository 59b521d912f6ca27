package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.common.CCConnectorHyperlinkListener;
import com.ibm.team.connector.scm.cc.ide.ui.common.WorkItemWrapper;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import javax.wvcm.WorkspaceProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * When the hyperlink to pick a work item is clicked, this class opens up
 * the work item selection dialog. It then hooks up the hyperlink listener
 * whose job is to get the work item summary and do update calls.
 */
public class AssociateWorkItemHyperlinkListener extends CCConnectorHyperlinkListener {

	private final Shell m_shell;
	private final IUpdateHyperlinkListener m_listener;
	private final ITeamRepository m_repo;

	public AssociateWorkItemHyperlinkListener(SubStatusLineManager statusLineMgr,
											  IUpdateHyperlinkListener listener,
											  Shell shell,
											  ISynchronizedStream stream) {
		super(statusLineMgr);
		this.m_shell = shell;
		this.m_listener = listener;
		WorkspaceProvider prov = stream.getJazzProvider().getWProvider();
		// Any provider other than a JzProvider gives a null repository. The wrapper built below
		// then never fetches, so the listener gets ID -1 and a null summary.
		this.m_repo = (prov instanceof JzProvider) ? ((JzProvider) prov).getRepo() : null;
	}

	@Override
	protected String getStatusLineText() {
		return Messages.AssociateWorkItemHyperlinkListener_ASSOCIATE_WORK_ITEM_WITH_SYNC_STREAM_STATUS;
	}

	/**
	 * Open the work item picker, get the summary, and update the editor.
	 */
	public void linkActivated(final HyperlinkEvent e) {
		// Open work item picker
		IWorkItemHandle workItemHandle = WorkItemSelectionDialog.getWorkItem(m_shell, m_repo);
		// A null handle means the picker was cancelled.
		if(workItemHandle == null) {
			// Cancelled
			return;
		}
		
		// The wrapper starts with the picked handle and ID -1. The real ID and summary are filled
		// in by the background job.
		final WorkItemWrapper workItem = new WorkItemWrapper(workItemHandle, m_repo);
		UIUpdaterJob job = new UIUpdaterJob(Messages.AssociateWorkItemHyperlinkListener_ASSOCIATE_WORK_ITEM_BACKGROUND_JOB_TASK) {
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// this will cause the Jazz repo to be queried for the summary
				workItem.getWorkItemSummary(monitor);
				// This reuses the item fetched by the summary call, so it needs no second round
				// trip. If that fetch failed, this call tries again and then resets the ID to -1.
				workItem.getWorkItemId(monitor);
				return Status.OK_STATUS;
			}

			// The listener receives the wrapper after both fetches have run. Its
			// getWorkItemSummary() returns the cached value, which may be null.
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// Update all the data for the link.
				m_listener.updateHyperlink(workItem);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Implementations get a wrapper that may hold no fetched item. Check getWorkItemId() against
	 * getDefaultWorkItemId().
	 */
	public interface IUpdateHyperlinkListener {
		public abstract void updateHyperlink(WorkItemWrapper link);
	}	
}
