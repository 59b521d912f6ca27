/*
 * Gives the open-work-items action its own lazily created work item adapter bound to the action's
 * part, so revisions selected in that view can be resolved.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.OpenWorkItemsAction;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

public class SubversiveOpenWorkItemsAction extends OpenWorkItemsAction {

    private SubversiveWorkItemAdapter adapter;

    protected SVNWorkItemAdapter getWorkItemAdapter() {
        if (this.adapter == null) {
            this.adapter = new SubversiveWorkItemAdapter(getPart());
        }
        return this.adapter;
    }
}
