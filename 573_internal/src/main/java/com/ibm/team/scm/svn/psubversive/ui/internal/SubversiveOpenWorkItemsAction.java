/*
 * Supplies the open-work-items action with a Subversive adapter, built from the action's part on
 * first request and reused afterwards.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.OpenWorkItemsAction;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

public class SubversiveOpenWorkItemsAction extends OpenWorkItemsAction {

	private SubversiveWorkItemAdapter adapter;
	
	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		// Built on first call, so getPart() is read only when the adapter is first needed.
		if (adapter == null) {
			this.adapter = new SubversiveWorkItemAdapter(getPart());
		}
		return adapter;
	}
}
