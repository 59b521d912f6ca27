package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.feed.ui.FeedUI;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * An Action to show the recent events of a query.
 * Will open the events in the recent items view.
 * 
 */
public class ShowRecentQueryEventsAction extends AddQueryToSubscriptionsAction{

	
	/**
	 * Opens the recent items view for the given query 
	 */
	protected void createChannel(IQueryDescriptor query,ITeamRepository repo){
		// On success the method returns early. Only the two caught exceptions reach the error
		// dialog below.
		try{
			URL url = new URL(buildURL(repo, query));
			IWorkbenchPartSite site = getWorkbenchPart().getSite();
			// A null site opens nothing, and no error is shown.
			if (site != null) {
				String feedName = NLS.bind(
						Messages.ShowRecentQueryEventsAction_RECENT_EVENTS_FEED_NAME, 
						query.getName());
				String status = NLS.bind(
						Messages.ShowRecentQueryEventsAction_RECENT_EVENTS_STATUS,
						query.getName());
				FeedUI.openRecentItemView(site.getPage(), url, feedName, status);
			}
			// No error is shown when there is no site.
			return;
		}catch (UnsupportedEncodingException e) {
			WorkItemRCPUIPlugin.getDefault().log(getLogMessage(query), e);
		} catch (MalformedURLException e) {
			WorkItemRCPUIPlugin.getDefault().log(getLogMessage(query), e);
		}
		
		// Reached only after one of the caught exceptions has been logged. The log message is
		// fixed English, while the dialog uses localized messages.
		String description = NLS.bind(
				Messages.ShowRecentQueryEventsAction_ERROR_DESCRIPTION,
				query.getName());
		MessageDialog.openError(
				getWorkbenchPart().getSite().getShell(),
				Messages.ShowRecentQueryEventsAction_ERROR_SHOWING_EVENTS_TITLE,
				description);
	}
	
	private static String getLogMessage(IQueryDescriptor query) {
		return NLS.bind("Error while showing recent events of query: {0}", query.getName()); //$NON-NLS-1$
	}
}
