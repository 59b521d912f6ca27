/*
 * Keeps the parent's copy flow but uses each work item's URL as its text line, and wraps the
 * parent's escaped HTML label in an escaped, localized web-label pattern.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

public class CopyUrlToClipboardAction extends CopyToClipboardAction {
    
    protected String getLabel(IWorkItem workItem, String link) {
        return link;
    }

    protected String getHTMLLabel(IWorkItem workItem) {
        return NLS.bind(Utils.escapeToHTML(Messages.CopyUrlToClipboardAction_PATTERN_WEB_LABEL), super.getHTMLLabel(workItem));
    }
    
}
