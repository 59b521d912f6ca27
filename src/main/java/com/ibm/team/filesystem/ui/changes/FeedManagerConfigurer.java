/*
 * Keeps a feed channel of the logged-in user's source-control history in the default FeedManager
 * for each repository that is logged in. configure attaches fRepositoryListener to the repository
 * service and fStateListener to every current repository; added repositories and state values 1
 * and 3 lead to addChannel and removeChannel. Both build the channel URL from the repository URI's
 * scheme, authority and first path segment, then the feed service name, SCM_USER_HISTORY_PROVIDER
 * and the user id. The same URL string is the channel's lookup key, so removal finds the channel
 * that registration made.
 */
package com.ibm.team.filesystem.ui.changes;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IFeedManagerConfigurer;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.foundation.common.IFeedConstants;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

public class FeedManagerConfigurer implements IFeedManagerConfigurer {
	/**
	 * Query fragment that registerChannel and removeChannel append after the '?' from
	 * getFeedServiceURL; the user id follows it directly.
	 */
	public static final String SCM_USER_HISTORY_PROVIDER = "provider=scmUserHistory&user="; //$NON-NLS-1$

	/**
	 * Attaches fStateListener to repositories added later and detaches it on removal, so state
	 * events arrive only from repositories the service still holds.
	 */
	private ITeamRepositoryService.IRepositoryServiceListener fRepositoryListener = new ITeamRepositoryService.IRepositoryServiceListener(){

		@Override
		public void addedRepository(ITeamRepository repository) {
			repository.addGenericListener("state", fStateListener); //$NON-NLS-1$
			addChannel(repository);
		}

		@Override
		public void removedRepository(ITeamRepository repository) {
			repository.removeGenericListener("state", fStateListener); //$NON-NLS-1$
			removeChannel(repository);
		}
		
	};
	/**
	 * Acts only on property events whose new value is an Integer: 1 adds the channel and 3 removes
	 * it. Any other value or event type is ignored.
	 */
	private IListener fStateListener = new IListener() {
		public void handleEvents(List events) {
			for (Iterator iter = events.iterator(); iter.hasNext();) {
				Object ev = iter.next();
				if (ev instanceof IPropertyChangeEvent) {
					IPropertyChangeEvent delta = (IPropertyChangeEvent) ev;
					Object newValue = delta.getNewValue();
					if (newValue instanceof Integer) {
						ITeamRepository repository = (ITeamRepository) delta.getObject();
						Integer state = (Integer) newValue;
						if (state.intValue() == 1){
							addChannel(repository);
							// Skips the removal check once the channel has been added for this
							// event.
							continue;
						} 
					
						if (state.intValue() == 3){
							removeChannel(repository);
						}
					}
				}
				
			}
			
		}
	};

	public void configure(FeedManager manager) {
		// The service listener is added before the current repositories are listed, so a
		// repository added in between is still handled. A repeated addChannel reuses the channel
		// found by URL.
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepositoryListener);
		ITeamRepository[] teamRepositories = 
			TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			ITeamRepository repository = teamRepositories[i];
			repository.addGenericListener("state", fStateListener); //$NON-NLS-1$
			addChannel(repository);
		}

	}

	private void addChannel(ITeamRepository repository) {
		// No channels are created while the workbench is shutting down.
		if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().isClosing()) {
			return;
		}
		// A repository no longer listed by the service gets no channel, even if still logged in.
		if (repository.loggedIn() && !isRepositoryDeleted(repository)) {
			try {
				IContributor loggedInContributor = repository.loggedInContributor();
				registerChannel(loggedInContributor.getName(), loggedInContributor.getUserId(), repository.getRepositoryURI());
			} catch (URISyntaxException e) {
				IStatus status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CreateStreamFeedAction_ErrorConstructingURLError, e);
				StatusUtil.log(status);
			}
		}
	}

	public static void registerChannel(String userName, String userId, String repositoryURI) throws URISyntaxException {
		StringBuilder builder = getFeedServiceURL(repositoryURI);
		builder.append(SCM_USER_HISTORY_PROVIDER);
		builder.append(userId);
		String urlString = builder.toString();
		Channel channel = FeedManager.getDefault().getChannel(urlString);
		if (channel == null) {
			String title = NLS.bind(Messages.CreateSCMFeedAction_Title, userName);
			String description = NLS.bind(Messages.CreateSCMFeedAction_Status, userName);
			channel = newChannel(urlString, title, description, true);
		}
		FeedManager.getDefault().registerPredefinedChannel(channel, urlString);
	}

	/**
	 * Rebuilds the URL exactly as registerChannel does, using the currently logged-in
	 * contributor's id, so it matches the key of the registered channel.
	 */
	private void removeChannel(ITeamRepository repository) {
		try {
			StringBuilder builder = getFeedServiceURL(repository.getRepositoryURI());
			builder.append(SCM_USER_HISTORY_PROVIDER);
			builder.append(repository.loggedInContributor().getUserId());
			String urlString = builder.toString();
			Channel channel = FeedManager.getDefault().getChannel(urlString);
			if (channel != null) {
				FeedManager.getDefault().removeChannel(channel);
			}
		} catch (URISyntaxException e) {
			IStatus status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CreateStreamFeedAction_ErrorConstructingURLError, e);
			StatusUtil.log(status);
		}
	}

	/**
	 * Returns false as soon as any repository in the service has an equal URI string, and true
	 * when none does.
	 */
	private boolean isRepositoryDeleted(ITeamRepository repository) {
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository teamRepository : teamRepositories) {
		  if (teamRepository.getRepositoryURI().equals(repository.getRepositoryURI())) {
			return false;
		  }
		}
		return true;
	}

	/**
	 * Creates the channel in the system feed category with update interval 10 and adds it to the
	 * manager. When forceDownload is set, news is loaded at once rather than at the next update.
	 */
	public static Channel newChannel(String urlStr, String title, String description, boolean forceDownload) {
		Channel channel = FeedManager.getDefault().getChannel(urlStr);
		
            channel= FeedFactory.eINSTANCE.createChannel();
            channel.setUrl(urlStr);
            channel.setTitle(title);
            channel.setDescription(description);
            channel.setForceDownload(forceDownload);
            channel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$
            channel.setUpdateInterval(10);
            FeedManager.getDefault().addChannel(channel);
            if (channel.isForceDownload()) {
                FeedManager.getDefault().loadNews(channel);
            }
		
		return channel;
	}
	
	/**
	 * Appends "service/", the feed service name and "?", so callers can append query parameters
	 * directly.
	 */
	public static StringBuilder getFeedServiceURL(String repositoryURI) throws URISyntaxException {
		StringBuilder url = getBaseURL(new URI(repositoryURI));
		url.append("service/"); //$NON-NLS-1$
		url.append(IFeedConstants.SERVICE_NAME);
		url.append("?"); //$NON-NLS-1$
		return url;
	}

	public static StringBuilder getBaseURL(URI uri) {
		String protocol = uri.getScheme();
		String authority = uri.getAuthority();
		String path = uri.getPath();

		if (protocol == null || authority == null || path == null) {
			return null;
		}

		String[] segments = path.split("/"); //$NON-NLS-1$
		int i;
		// Skips the empty segments that a leading slash produces when the path is split.
		for (i = 0; i < segments.length && segments[i].equals(""); i++) { //$NON-NLS-1$
		}

		path = "/"; //$NON-NLS-1$
		if (i < segments.length) {
			path += segments[i] + "/"; //$NON-NLS-1$
		}

		StringBuilder url = new StringBuilder();
		url.append(protocol);
		url.append("://"); //$NON-NLS-1$
		url.append(authority);
		url.append(path);

		return url;
	}
}
