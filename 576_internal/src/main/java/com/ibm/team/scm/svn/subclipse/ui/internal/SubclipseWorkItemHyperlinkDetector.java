/*
 * Hands the shared Subclipse adapter singleton to the inherited hyperlink detector, so detected
 * links resolve through Subclipse.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.WorkItemHyperlinkDetector;

public class SubclipseWorkItemHyperlinkDetector extends WorkItemHyperlinkDetector {


	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubclipseWorkItemAdapter.getInstance();
	}
}
