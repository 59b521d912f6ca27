/*
 * Gives the link-to-work-items action its own lazily created work item adapter bound to the
 * action's part, so revisions shown in that view can be resolved.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.LinkToWorkItemsAction;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

public class SubversiveLinkToWorkItemsAction extends LinkToWorkItemsAction {

    private SubversiveWorkItemAdapter adapter;

    protected SVNWorkItemAdapter getWorkItemAdapter() {
        if (adapter == null) {
            adapter = new SubversiveWorkItemAdapter(getPart());
        }
        return adapter;
    }

}
