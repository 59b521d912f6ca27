/*
 * Lets the work-item hyperlink detector use the shared Subversive adapter, which carries no
 * workbench part.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.WorkItemHyperlinkDetector;

public class SubversiveWorkItemHyperlinkDetector extends WorkItemHyperlinkDetector {

	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubversiveWorkItemAdapter.getInstance();
	}

}
