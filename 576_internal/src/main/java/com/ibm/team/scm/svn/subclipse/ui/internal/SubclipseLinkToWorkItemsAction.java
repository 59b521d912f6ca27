/*
 * Hands the shared Subclipse adapter singleton to the inherited link-to-work-items action, so that
 * action works on Subclipse entries.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LinkToWorkItemsAction;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

public class SubclipseLinkToWorkItemsAction extends LinkToWorkItemsAction {

	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubclipseWorkItemAdapter.getInstance();
	}
}
