/*
 * Subscribes the user to a news feed about a selected contributor. run resolves the contributor
 * handle in the same order as the team feed action: full state, then the shared cache, then a
 * background fetch in a UIUpdaterJob. createChannel builds the URL from the user id, rejects a URL
 * that is already subscribed, and registers a channel whose title is a loading message. There is
 * no dialog and no retry, and results are not returned to the caller. Every error dialog takes its
 * shell from getSite, so setActivePart must have supplied a part.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.feed.UserFeedbackNewsManagerListener;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class CreateUserFeedAction implements IObjectActionDelegate {

	/**
	 * Set by setActivePart; getSite reads it without a null check.
	 */
	private IWorkbenchPart fWorkbenchPart;
	/**
	 * Last structured selection; a non-structured selection leaves the previous value in place.
	 */
	private IStructuredSelection fSelection;
    private static final String DFLT_ENCODING = "UTF-8"; //$NON-NLS-1$

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart= targetPart;
	}

	public void run(final IAction action) {
		// Only the first element is used, and a first element that is not a contributor handle
		// does nothing.
		Object object= fSelection.getFirstElement();
		
		if (object instanceof IContributorHandle) {
			
			// Need to resolve the object
			final IContributorHandle contributorHandle= (IContributorHandle) object;
			final ITeamRepository repo= (ITeamRepository) contributorHandle.getOrigin();
			final IContributor contributor;
			// Resolution order: full state on the handle, then the shared item cache, then a
			// server fetch.
			if (contributorHandle.hasFullState()) {
				contributor= (IContributor) contributorHandle.getFullState();
			} else {
				contributor= (IContributor) repo.itemManager().getSharedItemIfKnown(contributorHandle);
				if (contributor == null) {
					// A fetch needs a logged-in repository; otherwise only an error dialog is
					// shown. In both cases run returns below, and any channel is created later by
					// the job.
					if (repo.loggedIn()) {
						new UIUpdaterJob(Messages.CreateUserFeedAction_RESOLVING) {
							IContributor fContributor;
							TeamRepositoryException fException;

							@Override
							public IStatus runInBackground(IProgressMonitor aMonitor) {
								try {
									fContributor = (IContributor) repo.itemManager().fetchCompleteItem(contributorHandle, 0, aMonitor);
								} catch (TeamRepositoryException e) {
									fException = e;
								}
								return super.runInBackground(aMonitor);
							}
							@Override
							public IStatus runInUI(IProgressMonitor aMonitor) {
								if (fContributor != null) {
									createChannel(fContributor, repo);
								}
								if (fException != null) {
									String description = NLS.bind(Messages.CreateUserFeedAction_ERROR_CREATING_SUBSCRIPTION_DESCRIPTION, fException.getLocalizedMessage());
									MessageDialog.openError(getSite().getShell(), Messages.CreateUserFeedAction_ERROR_CREATING_SUBSCRIPTION_TITLE, description);
								}
								return super.runInUI(aMonitor);
							}
						}.schedule();
					} else {
						MessageDialog.openError(getSite().getShell(), Messages.CreateUserFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_TITLE, Messages.CreateUserFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_DESCRIPTION);
					}
					return;
				}
			}
			createChannel(contributor, repo);
		}
	}

	/**
	 * A failure while building the URL is shown in a dialog and logged, and no channel is created.
	 */
	private void createChannel(IContributor contributor, ITeamRepository repo) {
		FeedManager newsMgr= FeedManager.getDefault();		
		String url = null;
		try {
			url = buildURL(repo, contributor);				
		} catch(Exception e) {
			// Show an error in a dialog
			MessageDialog.openError(getSite().getShell(), null, Messages.CreateUserFeedAction_ERROR_CONSTRUCTING_SUBSCRIPTION_URL);
			WorkItemRCPUIPlugin.getDefault().log("Error Constructing Subscription URL", e); //$NON-NLS-1$
			return;
		}			 
		createChannel(contributor, newsMgr, url);
	}

	/**
	 * Stops at an existing channel with the same URL. The title is a fixed loading message rather
	 * than a derived one, so title uniqueness is not checked here.
	 */
	protected void createChannel(IContributor contributor, FeedManager newsMgr, String url) {
		if (newsMgr.getChannel(url)!=null) {
			MessageDialog.openError(getSite().getShell(), Messages.CreateUserFeedAction_SUBSCRIPTION_EXISTS_TITLE, Messages.CreateUserFeedAction_SUBSCRIPTION_EXISTS_DESCRIPTION);
			return;
		}		
		String format;
    	format = escape( Messages.CreateUserFeedAction_CHANNEL_DESCRIPTION );
		// The contributor name is HTML-escaped and then wrapped in italic tags, so only the tags
		// act as markup.
		String description = NLS.bind( format , new StringBuilder().append("<i>").append(escape(contributor.getName())).append("</i>").toString() ); //$NON-NLS-1$ //$NON-NLS-2$
		Channel channel = FeedFactory.eINSTANCE.createChannel();
		channel.setUrl(url);
		channel.setTitle(Messages.CreateUserFeedAction_LOADING);
		channel.setDescription(description);
		channel.setForceDownload(true);
		channel.setUpdateInterval(10);
		channel.setItemLimit(1000);
		channel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$

		notifySuccess(channel);
	}

	/**
	 * @return the workbench part's site
	 */
	protected IWorkbenchPartSite getSite() {
		return fWorkbenchPart.getSite();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.fSelection= (IStructuredSelection) selection;
		}

	}

	/**
	 * The query is "?provider=usermodified&user=<encoded user id>", with the feed service location
	 * of the repository in front. Example: a user id "dev 1" becomes dev+1.
	 */
	private String buildURL(ITeamRepository repo, IContributor contributor) throws UnsupportedEncodingException {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("?provider=usermodified"); //$NON-NLS-1$				
		queryBuilder.append("&user="); //$NON-NLS-1$
		queryBuilder.append(URLEncoder.encode(contributor.getUserId(), DFLT_ENCODING));

		Location location = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
		return location.toString() + queryBuilder.toString();
	}

	/**
	 * Adds the channel to the feed manager and loads its news.
	 * 
	 * @param channel
	 */
	private void notifySuccess(Channel channel) {
		FeedManager newsMgr = FeedManager.getDefault();
		// The listener is created before the channel is added and is not stored here; explicit
		// refresh is set before loadNews.
		new UserFeedbackNewsManagerListener(fWorkbenchPart, channel);
		newsMgr.addChannel(channel);
		channel.setExplicitRefresh(true);
		newsMgr.loadNews(channel);
	}
	
	/**
     * Escapes the given string to HTML.
     */
	private String escape(String string) {
		return Utils.escapeToHTML(string);
	}
 	 
}
