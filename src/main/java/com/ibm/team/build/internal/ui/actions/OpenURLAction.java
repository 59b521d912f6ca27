/*
 * Action that opens a URL through URLHelper. All three values are fixed at construction, and the
 * openInBrowser flag is passed unchanged to the helper. The label text is shared with
 * OpenRepositoryFileAction, while the tooltip is specific to URLs.
 */
package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.helper.URLHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPartSite;

public class OpenURLAction
    extends Action
    implements IAction {

	private String fUrl;
	private IWorkbenchPartSite fPartSite;
	private boolean fOpenInBrowser;

    public OpenURLAction(String url, IWorkbenchPartSite partSite, boolean openInBrowser) {
		fUrl = url;
		fPartSite = partSite;
		fOpenInBrowser = openInBrowser;
    }

    public void run() {
    	openURL(fUrl, fPartSite, fOpenInBrowser);
    }
	
	protected void openURL(String url, IWorkbenchPartSite partSite, boolean openInBrowser) {
		URLHelper.openURL(fUrl, openInBrowser, partSite);
	}

	public String getText() {
		return BuildUIActionMessages.OpenFileAction_OPEN;
	}
	
    public String getToolTipText() {
    	return BuildUIActionMessages.OpenURLAction_OPEN_URL_TOOLTIP;
    }
}
