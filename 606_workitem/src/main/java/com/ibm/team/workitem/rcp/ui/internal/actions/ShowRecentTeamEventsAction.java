/*
 * Opens the recent events of a team or project area in the recent items view, overriding the
 * channel-creation step that CreateTeamFeedAction hands the area, feed manager and feed URL to.
 * The view title and status text are built from the area's display label, and the page comes from
 * getPage. If the URL string cannot be parsed, the failure is logged and an error dialog is shown.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Will open the recent events of a team or project area in the recent items view
 * 
 */
public class ShowRecentTeamEventsAction extends CreateTeamFeedAction {
	protected boolean createChannel(IProcessArea processArea, FeedManager newsMgr, String urlString) {
		// The label provider exists only to produce the display text and is disposed at once, so
		// it is not left alive after this call.
		StandardLabelProvider labelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		String name = labelProvider.getText(processArea);
		labelProvider.dispose();
		String title;
		// A team area gets the team title; any other process area gets the project area title.
		if(processArea instanceof ITeamArea)
			title = NLS.bind(Messages.ShowRecentTeamEventsAction_RECENT_EVENTS_TITLE_TA, name);
		else
			title = NLS.bind(Messages.ShowRecentTeamEventsAction_RECENT_EVENTS_TITLE_PA, name);
		String status = NLS.bind(Messages.ShowRecentTeamEventsAction_RECENT_EVENTS_STATUS,name);
		try {
			URL url = new URL(urlString);
			FeedUI.openRecentItemView(getPage(), url, title, status);
		}
		catch (MalformedURLException e) {
			String description = NLS.bind(
					Messages.ShowRecentTeamEventsAction_ERROR_DESCRIPTION,
					processArea.getName());
			WorkItemRCPUIPlugin.getDefault().log(
					NLS.bind("Error while showing recent events of team: {0}", processArea.getName()), e); //$NON-NLS-1$
			MessageDialog.openError(
					getShellProvider().getShell(),
					Messages.ShowRecentTeamEventsAction_ERROR_TITLE, 
					description);
		}
		// True is returned on the success path and also after a malformed URL has been reported.
		return true;
	}
	
	/**
	 * Uses the part site's page when this action has a site, otherwise the active workbench page,
	 * so the view can still open without a site.
	 */
	private IWorkbenchPage getPage() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			return site.getPage();
		} else {
			return FoundationUIUtils.getActivePage();
		}
	}
}
