/*
 * Detects work item hyperlinks and resolves them through the shared adapter instance, which has no
 * workbench part, so its asLogEntry always returns null.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.WorkItemHyperlinkDetector;

public class SubversiveWorkItemHyperlinkDetector extends WorkItemHyperlinkDetector {

    /* (non-Javadoc)
     * @see com.ibm.team.scm.svn.rcp.ui.internal.workitems.WorkItemHyperlinkDetector#getWorkItemAdapter()
     */
    protected SVNWorkItemAdapter getWorkItemAdapter() {
        return SubversiveWorkItemAdapter.getInstance();
    }

}
