package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Opens the work item when the link is clicked.
 */
public class WorkItemOpenHyperlinkListener extends WorkItemHyperlinkListener {
	
	/** The handle of the work item to open. */
	private final IWorkItemHandle fWorkItemHandle;
	
	/** 
	 * The active page when the view was rendered.
	 */
	private final IWorkbenchPage fPage;

    /**
     * Initializes the hyperlink listener.
     * 
     * @param workItemHandle    The handle of the work item to open.  Cannot
     *     be <code>null</code>.
     * @param page              The active page when the view is rendered.
     * @param statusLineManager The status line manager.  If <code>null</code> 
     *     the status line message will not be set.
     */
	public WorkItemOpenHyperlinkListener(IWorkItemHandle workItemHandle, 
			IWorkbenchPage page, SubStatusLineManager statusLineManager) {
		super(statusLineManager);
		fWorkItemHandle = workItemHandle;
		// The page is the one that was active when the view was rendered. It may no longer be
		// active when the link is clicked.
		fPage = page;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
	 */
	public void linkActivated(HyperlinkEvent e) {
		openWorkItem();
	}

	/**
	 * Opens the work item in the page captured at construction, not in whichever page is active at
	 * click time.
	 */
	protected void openWorkItem() {
        // Attempt to open the work item
        WorkItemUI.open(fPage, fWorkItemHandle);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.internal.ui.editors.result.workitem.WorkItemHyperlinkListener#getStatusLineText()
	 */
	@Override
	protected String getStatusLineText() {
		return Messages.WorkItemOpenHyperlinkListener_OPEN_WORK_ITEM;
	}
}
