/*
 * Hands the shared Subclipse adapter singleton to the inherited open-work-items action, so it
 * works on Subclipse entries.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.OpenWorkItemsAction;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

public class SubclipseOpenWorkItemsActions extends OpenWorkItemsAction {

	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubclipseWorkItemAdapter.getInstance();
	}
}
