/*
 * Opens the work item held by this listener in the given workbench page when its hyperlink is
 * activated, and supplies a localized status line message. The handle is fixed at construction, so
 * a link that shows a different work item needs a new listener.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.common.CCConnectorHyperlinkListener;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class OpenWorkItemHyperlinkListener extends CCConnectorHyperlinkListener {
	private final IWorkbenchPage m_page;
	private final IWorkItemHandle m_workItemHandle;

	public OpenWorkItemHyperlinkListener(SubStatusLineManager statusLineMgr,
										 IWorkbenchPage page,
										 IWorkItemHandle handle) {
		super(statusLineMgr);
		this.m_page = page;
		this.m_workItemHandle = handle; 
	}

	@Override
	protected String getStatusLineText() {
		return Messages.OpenWorkItemHyperlinkListener_OPEN_WORK_ITEM_STATUS;
	}

	@Override
	public void linkActivated(HyperlinkEvent e) {
		WorkItemUI.open(m_page, m_workItemHandle);
	}
}
