/*
 * Error callback for the add-link action: when fetching the configuration URI fails, it passes the
 * TeamRepositoryException to the action's handleError with a fixed message.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

class PlanLinksTab$AddLinkAction$2 implements IFuture.IResultCallback<TeamRepositoryException> {
    final PlanLinksTab.AddLinkAction addLinkAction;
    
    PlanLinksTab$AddLinkAction$2(final PlanLinksTab.AddLinkAction action)
    {
        this.addLinkAction = action;
    }
    
    @Override
    public void call(final TeamRepositoryException result) {
        this.addLinkAction.handleError("Problem fetching configuration URI", result);
    }
}
