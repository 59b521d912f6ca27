/*
 * Activating the hyperlink schedules a job whose runInUI hands the shared empty work item to the
 * listener supplied at construction, and always reports OK.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.common.CCConnectorHyperlinkListener;
import com.ibm.team.connector.scm.cc.ide.ui.common.WorkItemWrapper;
import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class RemoveWorkItemHyperlinkListener extends CCConnectorHyperlinkListener
{
	/**
	 * Receives the empty work item on each activation; it is dereferenced without a check, so it
	 * must not be null.
	 */
	private final AssociateWorkItemHyperlinkListener.IUpdateHyperlinkListener m_listener;

	public RemoveWorkItemHyperlinkListener(SubStatusLineManager statusLineMgr, AssociateWorkItemHyperlinkListener.IUpdateHyperlinkListener listener)
	{
		super(statusLineMgr);
		
		m_listener = listener;
	}
	
	protected String getStatusLineText()
	{
		return Messages.RemoveWorkItemHyperlinkListener_REMOVE_WORK_ITEM_STATUS; 
	}

	public void linkActivated(HyperlinkEvent e) 
	{
		// The shared empty constant is passed, not null, so the listener gets a real wrapper.
		final WorkItemWrapper nullWorkItem = WorkItemWrapper.EMPTY_WORKITEM; 
		UIUpdaterJob job = new UIUpdaterJob(Messages.RemoveWorkItemHyperlinkListener_REMOVE_WORK_ITEM_BACKGROUND_JOB_TASK) {
			public IStatus runInUI(IProgressMonitor monitor) {
				m_listener.updateHyperlink(nullWorkItem);
				return Status.OK_STATUS;
			}
		};		
		// Returns at once; the listener is called later, when the job runs.
		job.schedule();
	}
}
