/*
 * Opens a contributor's event feed in the recent items view, overriding the channel-creation step
 * that CreateUserFeedAction hands the contributor, feed manager and feed URL to. The title and
 * status are bound to the contributor's name.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;

public class ShowRecentUserEventsAction extends CreateUserFeedAction {
	protected void createChannel(IContributor personsContributor, FeedManager newsMgr, String url) {
		String title = NLS.bind(Messages.ShowRecentUserEventsAction_RECENT_EVENTS_TITLE, personsContributor.getName());
		String status = NLS.bind(Messages.ShowRecentUserEventsAction_RECENTEVENTS_STATUS,personsContributor.getName());
		try {
			URL feedUrl = new URL(url);
			FeedUI.openRecentItemView(getSite().getPage(), feedUrl, title, status);
		}
		catch (MalformedURLException e1) {
			String description = NLS.bind(
					Messages.ShowRecentUserEventsAction_ERROR_DESCRIPTION,
					personsContributor.getName());
			WorkItemRCPUIPlugin.getDefault().log(
					NLS.bind("Error while showing recent events of user: {0}", personsContributor.getName()), e1); //$NON-NLS-1$
			MessageDialog
					.openError(
							getSite().getShell(),
							Messages.ShowRecentUserEventsAction_ERROR_TITLE, 
							description);
		}
	}
}
