/*
 * Subscribes the user to a news feed for a process area that is selected in the workbench or, when
 * the selection is the feed manager itself, picked in a process area dialog. run resolves the area
 * handle to a full item, using the handle itself, the item manager's shared cache or a background
 * fetch in a UIUpdaterJob. createChannel then builds the feed service URL, rejects a URL that is
 * already subscribed, and fills in a channel with a unique title and an HTML description.
 * notifySuccess registers and loads that channel. The workbench must call selectionChanged before
 * run, because run reads the stored selection.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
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
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class CreateTeamFeedAction implements IObjectActionDelegate {

	/**
	 * Part supplied by the workbench; it may be null, in which case getShellProvider falls back to
	 * a shared shell provider.
	 */
	private IWorkbenchPart fWorkbenchPart;
	/**
	 * Last structured selection; a non-structured selection leaves the previous value in place.
	 */
	private IStructuredSelection fSelection;
    /**
     * Charset passed to URLEncoder for the project area name in buildURL.
     */
    private static final String DFLT_ENCODING = "UTF-8"; //$NON-NLS-1$

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart= targetPart;
	}

	public void run(final IAction action) {
		Object object= fSelection.getFirstElement();
		boolean isChosenFromDialog = false;
		// Selecting the feed manager itself means no area has been chosen yet, so the user picks
		// one from the connected project areas; cancelling ends the action.
		if(object == FeedManager.getDefault()) {
			isChosenFromDialog = true;
			ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(getShellProvider().getShell(), false);
			dialog.setInput(ConnectedProjectAreaRegistry.getDefault());
			if (dialog.open() != Window.OK) {
				return;
			}
			// If the dialog returns null, the instanceof test below fails and nothing is created.
			final IProcessArea selectedProcessArea = dialog.getSelectedProcessArea();
			object= selectedProcessArea;				
		}
		if (object instanceof IProcessAreaHandle) {
			
			// Need to resolve the object
			final IProcessAreaHandle procesAreaHandle= (IProcessAreaHandle) object;
			// The handle's origin is the repository the area came from; it is used both to fetch
			// the item and to build the feed URL.
			final ITeamRepository repo= (ITeamRepository) procesAreaHandle.getOrigin();
			final IProcessArea processArea;
			// Resolution order: full state carried on the handle, then the item manager's shared
			// cache, and only then a fetch from the server.
			if (procesAreaHandle.hasFullState()) {
				processArea= (IProcessArea) procesAreaHandle.getFullState();
			} else {
				processArea= (IProcessArea) repo.itemManager().getSharedItemIfKnown(procesAreaHandle);
				if (processArea == null) {
					// A fetch needs a logged-in repository; otherwise only an error dialog is
					// shown. In both cases run returns below, and any channel is created later by
					// the job.
					if (repo.loggedIn()) {
						
						new UIUpdaterJob(Messages.CreateTeamFeedAction_RESOLVING) {
							IProcessArea fProcessArea;
							TeamRepositoryException fException;

							@Override
							public IStatus runInBackground(IProgressMonitor aMonitor) {
								try {
									fProcessArea = (IProcessArea) repo.itemManager().fetchCompleteItem(procesAreaHandle, 0, aMonitor);
								} catch (TeamRepositoryException e) {
									fException = e;
								}
								return super.runInBackground(aMonitor);
							}
							@Override
							public IStatus runInUI(IProgressMonitor aMonitor) {
								if (fProcessArea != null) {
									createChannel(fProcessArea, repo);
								}
								if (fException != null) {
		    						String message= NLS.bind(Messages.CreateTeamFeedAction_ERROR_CREATING_SUBSCRIPTION_DESCRIPTION, fException.getLocalizedMessage());
									MessageDialog.openError(getShellProvider().getShell(), Messages.CreateTeamFeedAction_ERROR_CREATING_SUBSCRIPTION_TITLE, message);
								}
								return super.runInUI(aMonitor);
							}
						}.schedule();
					} else {
						MessageDialog.openError(getShellProvider().getShell(), Messages.CreateTeamFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_TITLE, Messages.CreateTeamFeedAction_COULD_NOT_CREATE_SUBSCRIPTION_DESCRIPTION);
					}
					return;
				}
			}
			boolean success = createChannel(processArea, repo);
			// When no channel was made and the area came from the dialog, run calls itself again.
			// The selection is still the feed manager, so the dialog reopens and the user can
			// choose another area, or cancel to stop.
			if((!success) && isChosenFromDialog) {
				run(action);
			}
		}
	}
	/**
	 * Builds the subscription URL and hands it to the overload; any exception from buildURL is
	 * shown, logged and turned into false.
	 */
	private boolean createChannel(IProcessArea processArea, ITeamRepository repo) {
		
		FeedManager newsMgr= FeedManager.getDefault();		
		String url = null;
		try {
			url = buildURL(repo, processArea);				
		} catch(Exception e) {
			// Show an error in a dialog
			MessageDialog.openError(getShellProvider().getShell(), null, Messages.CreateTeamFeedAction_ERROR_CREATING_SUBSCRIPTION);
			WorkItemRCPUIPlugin.getDefault().log("Error Constructing Subscription URL", e); //$NON-NLS-1$
			return false;
		}			 
		return createChannel(processArea, newsMgr, url);
	}
	
	/**
	 * Returns false without adding anything when the feed manager already has a channel with
	 * exactly this URL. Otherwise it configures a new channel, registers it through notifySuccess
	 * and returns true.
	 */
	protected boolean createChannel(IProcessArea processArea, FeedManager newsMgr, String url) {
		if (newsMgr.getChannel(url)!=null) {
			MessageDialog.openError(getShellProvider().getShell(), Messages.CreateTeamFeedAction_SUBSCRIPTION_EXISTS_TITLE, Messages.CreateTeamFeedAction_SUBSCRIPTION_EXISTS_DESCRIPTION);
			return false;
		}		
        String format;
        // Team areas and project areas use different description templates. The template and the
        // area name are HTML-escaped, and the italic tags are added after escaping so they stay
        // real markup.
        if(processArea instanceof ITeamArea)
            format = escape(Messages.CreateTeamFeedAction_CHANNEL_DESCRIPTION_TA);
        else
            format = escape(Messages.CreateTeamFeedAction_CHANNEL_DESCRIPTION_PA);
        String description = NLS.bind(format, new StringBuilder().append("<i>").append(escape(processArea.getName())).append("</i>").toString());
		Channel channel = FeedFactory.eINSTANCE.createChannel();
		channel.setUrl(url);
		channel.setTitle(getTitle(processArea, newsMgr));
		channel.setDescription(description);
		channel.setForceDownload(true);
		channel.setUpdateInterval(10);
		channel.setItemLimit(1000);
		channel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$

		notifySuccess(channel);
		return true;
	}

	/**
	 * 
	 * @return the workbench part's site
	 */
	protected IWorkbenchPartSite getSite() {
		// Null when no part has been set.
		return (fWorkbenchPart != null) ? fWorkbenchPart.getSite() : null;
	}
	/**
	 * 
	 * @return the shell provider
	 */
	protected IShellProvider getShellProvider() {
		// Prefers the part's site as the shell provider; without a part it uses the one from
		// FoundationUIUtils.
		if(fWorkbenchPart != null) {
			return fWorkbenchPart.getSite();
		} else {
			return FoundationUIUtils.getShellProvider();
		}
	}

	
	/**
	 * Finds a title that no existing channel uses: the plain pattern first, then the unique
	 * pattern with counter 1, 2 and so on. Example: if the plain title and the counter-1 title are
	 * both taken, the loop runs three passes and returns the title bound with counter 2.
	 */
	private String getTitle(IProcessArea processArea, FeedManager mgr) {
		String inittitle = NLS.bind(Messages.CreateTeamFeedAction_PATTERN_TITLE, processArea.getName());
		int tries = 0;
		boolean ok = false;
		String title = inittitle;
		while (!ok) {
            if (tries>0) {
            	title = NLS.bind(Messages.CreateTeamFeedAction_PATTERN_UNIQUE_TITLE, inittitle, tries);
            }
            tries++;
			// The channel list is read again on each pass, and every channel is compared without
			// stopping early.
			Channel[] channels = mgr.getChannels();
			ok = true;
			for (Channel channel : channels) {
				if (channel.getTitle().equals(title)) ok = false;
			}
		}
		return title;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.fSelection= (IStructuredSelection) selection;
		}

	}

	/**
	 * Team area query: "?provider=team&team_area=<uuid>". Project area query:
	 * "?provider=team&project_area=<encoded name>&project_area_id=<uuid>". Both end with
	 * "&user={$user}", and the feed service location of the repository is put in front. Example: a
	 * project area named "My Project" is encoded as My+Project.
	 */
	private String buildURL(ITeamRepository repo, IProcessArea processArea) throws UnsupportedEncodingException {
		StringBuilder queryBuilder = new StringBuilder();
		if(processArea instanceof ITeamArea) {
			queryBuilder.append("?provider=team&team_area="); //$NON-NLS-1$				
		} else {
			queryBuilder.append("?provider=team&project_area="); //$NON-NLS-1$				
			queryBuilder.append(URLEncoder.encode(processArea.getName(), DFLT_ENCODING));
			queryBuilder.append("&project_area_id="); //$NON-NLS-1$
		}
		queryBuilder.append(processArea.getItemId().getUuidValue());				
		queryBuilder.append("&user="); //$NON-NLS-1$
		// The placeholder is appended without encoding, so its braces and dollar sign appear in
		// the URL exactly as written.
		queryBuilder.append("{$user}"); //$NON-NLS-1$

		Location location = Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
		String locationStr = location.toString();
		
		return locationStr + queryBuilder.toString();
	}

	/**
	 * Adds the channel to the feed manager and loads its news.
	 * 
	 * @param channel
	 */
	private void notifySuccess(Channel channel) {
		// The listener is built from the part and the channel before the channel is added, and it
		// is not stored here. Explicit refresh is set before loadNews is called.
		FeedManager newsMgr = FeedManager.getDefault();
		new UserFeedbackNewsManagerListener(fWorkbenchPart, channel);
		newsMgr.addChannel(channel);
		channel.setExplicitRefresh(true);
		newsMgr.loadNews(channel);
	}
	
	/**
	 * Escapes the given string to HTML.
	 * @param string
	 * @return the escaped string
	 */
	private String escape(String string) {
		return Utils.escapeToHTML(string);
	}
 	 
}
