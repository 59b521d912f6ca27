/*
 * Hyperlink listener that, when clicked, shows the results of the query it was given in the active
 * workbench window, and supplies the open-work-item message as its status line text.
 */
package com.ibm.team.build.internal.ui.editors.result.workitem;

import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.QueriesUI;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class WorkItemViewHyperlinkListener extends WorkItemHyperlinkListener {

    private Query workItemQuery;

    public WorkItemViewHyperlinkListener(Query workItemQuery, SubStatusLineManager statusLineManager) {
        super(statusLineManager);
        this.workItemQuery = workItemQuery;
    }

    /**
     * The event itself is ignored, so every activation runs the same query.
     */
    public void linkActivated(HyperlinkEvent e) {
        openWorkItems();
    }

    /**
     * The stored query is shown as it is, so the results reflect the items that query selects at
     * the time of the click.
     */
    protected void openWorkItems() {
        QueriesUI.showQueryResults(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), workItemQuery);
    }

    protected String getStatusLineText() {
        return Messages.OPEN_WORK_ITEM_STATUS;
    }
}
