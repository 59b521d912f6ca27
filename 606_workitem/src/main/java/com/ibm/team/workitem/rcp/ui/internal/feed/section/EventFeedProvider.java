/*
 * Keeps the feed manager's predefined work item channels in step with connected repositories and
 * project areas. configure calls init, which registers a repository service listener, a "state"
 * listener on each repository and a project area registry listener, and creates channels for the
 * repositories already present. For each repository, addChannel creates one channel per connected
 * project area with full state plus one repository-wide "my work item changes" channel. Channels
 * that already exist under the same URL are reused. Removed repositories, and removed or archived
 * project areas, lose their channels; the project area cases run in background system jobs.
 * dispose removes the repository service and state listeners.
 */
package com.ibm.team.workitem.rcp.ui.internal.feed.section;

import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IFeedManagerConfigurer;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IFeedServiceConstants;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IFeedService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IWorkItemFeedConstants;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

/**
 * Responsible for configuring feed events channels
 */
public class EventFeedProvider implements IFeedManagerConfigurer {

	/**
	 * Encoding for the project area name placed in the project_area query parameter.
	 */
	private static final String DFL_ENC= "UTF-8";  //$NON-NLS-1$
	/**
	 * Searched for in the repository-wide feed URI to choose that channel's title.
	 */
	private static final String FEED_SERVICE = IFeedServiceConstants.SERVICE_NAME;
	
	public EventFeedProvider() {
	}

	/**
	 * Called by the feed manager to set this provider up; all the work happens in init.
	 */
	public void configure(FeedManager manager) {
		init();
	}

	/**
	 * Gives each repository added to the platform the state listener and its channels, and takes
	 * both away again when the repository is removed.
	 */
	private ITeamRepositoryService.IRepositoryServiceListener fRepositoryListener = new ITeamRepositoryService.IRepositoryServiceListener() {
		public void addedRepository(ITeamRepository repository) {
			repository.addGenericListener("state", fStateListener); //$NON-NLS-1$
			addChannel(repository);
		}
		
		public void removedRepository(ITeamRepository repository) {
			repository.removeGenericListener("state", fStateListener); //$NON-NLS-1$
			removeChannel(repository);
		}		
	};
		
	/**
	 * Refreshes a repository's channels when its "state" property changes; other event kinds in
	 * the batch are ignored.
	 */
	private IListener fStateListener = new IListener() {
		public void handleEvents(List events) {
			for (Iterator iter = events.iterator(); iter.hasNext();) {
				Object ev= iter.next();
				if (ev instanceof IPropertyChangeEvent) {
					IPropertyChangeEvent delta= (IPropertyChangeEvent) ev;
					// The event source is taken to be the repository whose state changed.
					ITeamRepository repository= (ITeamRepository)delta.getObject();
					Object newValue= delta.getNewValue();
					// only the repository states 1 and 3 trigger a channel update
					if (newValue.equals(new Integer(1))
							|| newValue.equals(new Integer(3))) {
						updateChannel(repository);
					}
				}
			}
		}
	};
		
	private IConnectedProjectAreaRegistryListener fConnectedProjectAreaListener = new IConnectedProjectAreaRegistryListener() {

		public void connectedProjectAreaRegistryChanged(
				IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			// 2: project area removed, 3: project area possibly archived
			if (changeEvent.getType() == 2) {
				// A removed project area loses both its current and its classic channel, which are
				// looked up in a background job.
				removeChannel(changeEvent.getTeamRepository(), changeEvent.getRemovedProjectArea());
			} else if (changeEvent.getType() == 3){
				// Whether the area is archived needs a server fetch, so the check runs in a job
				// instead of inside the listener.
				handleArchivedProjectArea(changeEvent);
			} else {
				ITeamRepository teamRepository = changeEvent.getTeamRepository();
				// Any other change type re-adds channels for the whole repository; createChannel
				// reuses existing channels, so repeated events do not duplicate them.
				addChannel(teamRepository);
			}
		}

		private void handleArchivedProjectArea(final IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			Job job = new FoundationJob(Messages.EventFeedProvider_CONNECTED_PA_CHANGED_CHECK_ARCHIVED) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) {
					// Two work units: one for the fetch and one consumed at the end, so the
					// monitor completes even after an error.
					SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
					IProjectAreaHandle projectAreaHandle = changeEvent.getProjectAreaHandle();
					try {
						IProjectArea projectArea = (IProjectArea) changeEvent.getTeamRepository().itemManager().fetchCompleteItem(projectAreaHandle, 0, subMonitor.newChild(1));
						if (projectArea.isArchived()) {
							// Only an archived area loses its channels; otherwise nothing changes.
							removeChannel(changeEvent.getTeamRepository(), projectArea);
						}
					} catch (TeamRepositoryException e) {
						WorkItemRCPUIPlugin.getDefault().log(Messages.EventFeedProvider_ERROR_CHECKING_PROJECT_ARCHIVED, e);
					}	
					subMonitor.newChild(1);
					
					return Status.OK_STATUS;
				}
			};
			// A system job runs in the background without being shown to the user.
			job.setSystem(true);
			job.schedule();
		}
		
	};

	
	/**
	 * Registers the repository service listener before creating channels for the repositories
	 * already known, so a repository added meanwhile is still handled by that listener.
	 */
	public void init() {
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(fRepositoryListener);
		
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			ITeamRepository repository= teamRepositories[i];
			repository.addGenericListener("state", fStateListener); //$NON-NLS-1$
			addChannel(repository);
		}
		// The registry can be absent; project area changes are then not followed.
		ConnectedProjectAreaRegistry projectAreaRegistry = ConnectedProjectAreaRegistry.getDefault();
		if (projectAreaRegistry != null) {
			projectAreaRegistry.addListener(fConnectedProjectAreaListener);
		}
	}

	public void dispose() {
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fRepositoryListener);
		
		ITeamRepository[] teamRepositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < teamRepositories.length; i++) {
			teamRepositories[i].removeGenericListener("state", fStateListener); //$NON-NLS-1$
		}
	}

	/**
	 * A state change is handled like a new repository: addChannel reuses any channels that already
	 * exist.
	 */
	private void updateChannel(ITeamRepository repository) {
		addChannel(repository);
	}
	
	/**
	 * Removes every channel whose URL contains the repository's scheme and authority; matches are
	 * collected first and removed after the scan.
	 */
	private void removeChannel(ITeamRepository repository) {
		Channel[] channels = FeedManager.getDefault().getChannels();

		List<Channel> foundChannel = new ArrayList<Channel>();
		URI serverURI;
		try {
			serverURI = new URI(repository.getRepositoryURI());
			for (int i = 0; i < channels.length; i++) {
				if (matchesChannelURI(serverURI, channels[i].getUrl())) {
					foundChannel.add(channels[i]);
				}
			}
		} catch (URISyntaxException e) {
			// With a malformed repository URI nothing is collected, so no channel is removed.
			WorkItemRCPUIPlugin.getDefault().log(Messages.EventFeedProvider_REMOVING_FEED, e);
		}

		for (Iterator<Channel> iter = foundChannel.iterator(); iter.hasNext();) {
			Channel channel = iter.next();
			FeedManager.getDefault().removeChannel(channel);
		}
	}
	
	/**
	 * Removes both the current and the classic channel of one project area; only the name property
	 * is fetched, which getFeedURI needs alongside the item id and origin.
	 */
	private void removeChannel(final ITeamRepository repository, final IProjectAreaHandle projectAreaHandle) {
		FoundationJob job = new FoundationJob(Messages.EventFeedProvider_REMOVING_SUBSCRIPTION) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				try {
					ArrayList<String> props = new ArrayList<String>();
					props.add("name"); //$NON-NLS-1$
					IProjectArea projectArea = (IProjectArea) repository.itemManager().fetchPartialItem(projectAreaHandle,
							0, props, null);

					String feedURI = getFeedURI(projectArea);
					Channel channel = FeedManager.getDefault().getChannel(feedURI);
					if (channel != null) {
						FeedManager.getDefault().removeChannel(channel);
					}
					String classicFeedURI = getFeedURI(projectArea, true);
					channel = FeedManager.getDefault().getChannel(classicFeedURI);
					if (channel != null) {
						FeedManager.getDefault().removeChannel(channel);
					}
				} catch (UnsupportedEncodingException e) {
					WorkItemRCPUIPlugin.getDefault().log(Messages.EventFeedProvider_ERROR_CREATING_URI, e);
				} catch (NotLoggedInException e) {
				} catch (TeamRepositoryException e) {
					WorkItemRCPUIPlugin.getDefault().log(Messages.EventFeedProvider_ERROR_RESOLVING_PROJECT_AREA, e);
				} 
				// Errors are logged, a logged-out repository is skipped silently, and the job
				// reports OK in every case.
				return Status.OK_STATUS;
			};
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * An existing channel under urlStr is returned unchanged, so the title, description and other
	 * settings apply only when a new channel is created.
	 */
	private Channel createChannel(String urlStr, String title, String description, boolean forceDownload) {
		Channel channel= FeedManager.getDefault().getChannel(urlStr);
		if (channel == null) {
			channel= FeedFactory.eINSTANCE.createChannel();
			channel.setUrl(urlStr);
			channel.setTitle(title);
			channel.setDescription(description);
			channel.setForceDownload(forceDownload);
			channel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$
			channel.setUpdateInterval(10);
			channel.setItemLimit(1000);
			FeedManager.getDefault().addChannel(channel);
			// A forced channel has its news loaded right after it is added.
			if (channel.isForceDownload()) {
				FeedManager.getDefault().loadNews(channel);
			}
		}
		return channel;
	}

	/**
	 * Builds the repository's feed service location followed by "?itemType=WorkItem&user={$user}";
	 * the {$user} placeholder stays literal in the URL.
	 */
	private String getMyWorkItemChangesFeedServiceURI(ITeamRepository repository) {
		StringBuilder queryBuilder= new StringBuilder();
		queryBuilder.append("?itemType=WorkItem"); //$NON-NLS-1$

		queryBuilder.append("&user={$user}"); //$NON-NLS-1$

		Location location= Location.serviceLocation(repository.getRepositoryURI(), IFeedService.class);
		String locationStr= location.toString();
		return locationStr + queryBuilder.toString();
	}

	private String getFeedTitle(ITeamRepository repository, boolean isFeedService) {
		String repo= repository.getName();
		if (repo == null || repo.length() == 0) {
			String urlStr= repository.getRepositoryURI();
			int startidx= urlStr.indexOf("//") + 2; //$NON-NLS-1$
			repo= urlStr.substring(startidx, urlStr.indexOf("/", startidx)); //$NON-NLS-1$
		}
		// Only the feed service channel gets a title that names the repository.
		if (isFeedService) {
			if (repo != null && repo.length() > 0) {
				return NLS.bind(Messages.EventFeedProvider_MY_WORKITEM_CHANGES_ON, repo);
			} else {
				return Messages.EventFeedProvider_MY_WORKITEM_CHANGES;
			}
		} else {
			return Messages.EventFeedProvider_NOTIFICATIONS;
		}
	}
	
	private boolean isLocal(URI uri){
		return "local".equals(uri.getScheme());
	}
	
	/**
	 * Matches when the channel URL contains the server's scheme and authority as plain substrings;
	 * a missing scheme or authority is not checked, and a null server URI never matches.
	 */
	private boolean matchesChannelURI(URI serverURI, String channelURI) {
		if (serverURI == null) {
			return false;
		}
		String tocheck = serverURI.getScheme();
		if (tocheck != null && channelURI.indexOf(tocheck) == -1) {
			return false;
		}
		tocheck = serverURI.getAuthority();
		if (tocheck != null && channelURI.indexOf(tocheck) == -1) {
			return false;
		}
		return true;
	}
	
	/**
	 * Creates a channel for each connected project area whose full state is loaded, then the
	 * repository-wide channel, and returns the repository-wide one; returns null when either guard
	 * stops the work.
	 */
	private Channel addChannel(ITeamRepository repository) {
		// No channels are created while the workbench is shutting down.
		if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().isClosing())
			return null;

		ConnectedProjectAreaRegistry projectAreaRegistry = ConnectedProjectAreaRegistry.getDefault();
		if (projectAreaRegistry == null) {
			return null;
		}

			List projectAreas = projectAreaRegistry.getConnectedProjectAreas(repository);
			for (Iterator iter = projectAreas.iterator(); iter.hasNext();) {
				IProjectAreaHandle projectArea = (IProjectAreaHandle) iter.next();
				// Handles without full state are skipped, because the name and origin are read
				// from the full item.
				if (projectArea.hasFullState()) {
					addChannel((IProjectArea) projectArea.getFullState());
				}
			}
			return initFeedForTeamServices(repository);
	}
	
	
	private Channel initFeedForTeamServices(ITeamRepository repository) {
		// A repository that is logged out, or no longer listed by the platform, gets no channel.
		if (!repository.loggedIn() || isRepositoryDeleted(repository)) {
			return null;
		}
		String feedServiceURI= getMyWorkItemChangesFeedServiceURI(repository);
		if (feedServiceURI != null) {
			String title;
			boolean force;
			// The title depends on whether the URI points to the feed service; the channel is
			// force-downloaded either way.
			if (feedServiceURI.indexOf(FEED_SERVICE) != -1) {
				title= getFeedTitle(repository, true);
				force= true;
			} else {
				title= getFeedTitle(repository, false);
				force= true;
			}
			String description= Messages.EventFeedProvider_WORKITEM_CHANGES_DESCRIPTION;
			Channel channel= createChannel(feedServiceURI, title, description, force);
			// Registers the channel under the repository's my-changes key, even when the channel
			// already existed.
			FeedManager.getDefault().registerPredefinedChannel(channel, IWorkItemFeedConstants.UTILITY.getMyChangesFeedKey(repository.getRepositoryURI()));
			return channel;
		}
		return null;
	}
	
	/**
	 * A repository counts as deleted when no repository with the same URI is listed by the
	 * platform service.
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

	private String getFeedURI(IProjectArea projectArea) throws UnsupportedEncodingException {
		return getFeedURI(projectArea, false);
	}

	/**
	 * Example: an area named "My Project" gives "<feed service
	 * location>?provider=team&project_area=My+Project&project_area_id=<uuid>&user={$user}"; the
	 * classic form omits project_area_id.
	 */
	private String getFeedURI(IProjectArea projectArea, boolean classic) throws UnsupportedEncodingException {
		ITeamRepository repo= (ITeamRepository)projectArea.getOrigin();
		StringBuilder queryBuilder= new StringBuilder();
		queryBuilder.append("?provider=team&project_area="); //$NON-NLS-1$
		queryBuilder.append(URLEncoder.encode(projectArea.getName(), DFL_ENC));

		if (!classic) {
			queryBuilder.append("&project_area_id="); //$NON-NLS-1$
			queryBuilder.append(projectArea.getItemId().getUuidValue());
		}
		
		queryBuilder.append("&user={$user}"); //$NON-NLS-1$
		
		Location location= Location.serviceLocation(repo.getRepositoryURI(), IFeedService.class);
		String locationStr= location.toString();
		return locationStr + queryBuilder.toString();
	}

	private Channel addChannel(IProjectArea projectArea) {
		try {
			String description= Messages.EventFeedProvider_NOTIFICATIONS_DESCRIPTION;
	
			// An existing channel with the classic feed URI is reused
			String classicFeedURI = getFeedURI(projectArea, true);
			// An existing classic channel is registered under the area's my-teams key and
			// returned, so no second channel is created with the id-based URI.
			Channel classicChannel = FeedManager.getDefault().getChannel(classicFeedURI);
			if (classicChannel != null) {
				FeedManager.getDefault().registerPredefinedChannel(classicChannel,
								IWorkItemFeedConstants.UTILITY.getMyTeamsChangesFeedKey(projectArea.getItemId()));
				return classicChannel;
			}
			String feedURI = getFeedURI(projectArea);
			if (feedURI == null) {
				return null;
			}
			// The title names the project area, and the channel is force-downloaded when it is
			// created.
			Channel channel= createChannel(feedURI, NLS.bind(Messages.EventFeedProvider_MY_TEAMS_IN_PA, projectArea.getName()), description, true);
	
			FeedManager.getDefault().registerPredefinedChannel(channel, IWorkItemFeedConstants.UTILITY.getMyTeamsChangesFeedKey(projectArea.getItemId()));
			return channel;
		} catch (UnsupportedEncodingException e) {
			// The area name is appended directly after the error message.
			WorkItemRCPUIPlugin.getDefault().log(Messages.EventFeedProvider_ERROR_CREATING_MY_TEAMS_FEED + projectArea.getName(), e);
			return null;
		}
	}

}
