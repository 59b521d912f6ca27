package com.ibm.team.build.internal.ui.feed;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.IFeedManagerConfigurer;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.FeedFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IFeedServiceConstants;
import com.ibm.team.repository.common.Location;

import java.net.URI;

import org.eclipse.osgi.util.NLS;

/**
 * Keeps one default build channel per repository. It listens for repositories being added or
 * removed and for logins, so channels follow repositories that appear or log in after configure()
 * has run.
 */
public class BuildFeedConfigurer implements IFeedManagerConfigurer, ITeamRepositoryService.IRepositoryServiceListener, ITeamRepository.ILoginParticipant {
	
	private FeedManager fFeedManager;
	
	/**
	 * Configure the build feeds for each known repository.
	 * 
	 * @param feedManager
	 */
	public void configure(FeedManager feedManager) {
		fFeedManager = feedManager;
		// The listener is registered before the current repositories are read, so a repository
		// added after this point still reaches addedRepository.
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this);
		ITeamRepository[] repositories = getTeamRepositories();
		for (ITeamRepository teamRepository : repositories) {
			// Every known repository gets the login participant, even if it is not logged in yet,
			// so a later login triggers handleLogin and adds the default channel.
			teamRepository.addLoginParticipant(this);
			if (teamRepository.loggedIn()) {
				//if the user is logged in to this repository, (s)he might want to see a default feed
				addDefaultBuildChannel(feedManager, teamRepository);
			}
		}
	}

	/**
	 * Returns the existing channel when one has this exact URL. Otherwise it creates the channel,
	 * registers it and loads its news. The repository is taken from the handle's origin.
	 */
	public Channel addDefinitionChannel(String definitionName, IBuildDefinitionHandle definitionHandle, FeedManager feedManager) {
		ITeamRepository repo = (ITeamRepository)definitionHandle.getOrigin();
		String url = getBuildDefinitionChannelUrl(repo, definitionHandle);
		Channel channel = feedManager.getChannel(url);
		if (channel == null) {
			channel = createChannel(url, NLS.bind(Messages.BuildFeedConfigurer_BUILD_DEFINITION_EVENTS_TITLE, definitionName), NLS.bind(Messages.BuildFeedConfigurer_BUILD_DEFINITION_EVENTS_DESCRIPTION, definitionName));
			feedManager.addChannel(channel);
			feedManager.loadNews(channel);
		}
		return channel;	
	}
	
	/**
	 * We want to show a default channel if the user does not already have one.
	 * So we add the channel if one does not already exist.
	 * 
	 * @param feedManager
	 * @return the existing build channel, or the one that was added
	 */
	private Channel addDefaultBuildChannel(FeedManager feedManager, ITeamRepository teamRepo) {		
		// Any channel of this repository whose URL holds "provider=build" counts, including a
		// definition channel. Such a channel suppresses the default one.
		Channel channel = getBuildChannel(feedManager, teamRepo);
		if (channel == null) {
			String url = getDefaultBuildChannelUrl(teamRepo);
			channel = feedManager.getChannel(url);	//check if user explicitly defined this feed
			if (channel == null) {
				String title = getDefaultBuildFeedTitle(teamRepo);
				channel = createChannel(url, title, Messages.BuildFeedConfigurer_FEED_DESCRIPTION);
				feedManager.addChannel(channel);
				feedManager.loadNews(channel);
			}
		}
		return channel;
	}
	
	private String getDefaultBuildFeedTitle(ITeamRepository teamRepo) {
		String repoName = teamRepo.getName();
		if (repoName == null || repoName.length() == 0) { //just to be safe
			String repo = teamRepo.getRepositoryURI();
			int start = repo.indexOf("//") + 2;
			repoName = repo.substring(start, repo.indexOf("/", start));
		}
		
		return NLS.bind(Messages.BuildFeedConfigurer_FEED_TITLE_ON_REPO, repoName);
	}

	/**
	 * Get a build channel if one exists for the given repository
	 * 
	 * @param feedManager
	 * @param teamRepository
	 * @return a build channel if one already exists for this repository, or null
	 */
	private Channel getBuildChannel(FeedManager feedManager, ITeamRepository teamRepository) {
		for (Channel channel : feedManager.getChannels()) {
			String repositoryUri = getRepositoryUri(channel);
			if (repositoryUri != null 
					&& equalRepositoryUris(teamRepository.getRepositoryURI(), repositoryUri)
					&& isBuildProvider(channel))
				return channel;
		}
		return null;
	}
	
	/*
	 * @return true if this channel was registered with the build feed provider
	 */
	private boolean isBuildProvider(Channel channel) {
		String url = channel.getUrl();
		String buildProvider = "provider=build"; //$NON-NLS-1$
		// This is a substring test, so the marker may sit anywhere in the URL.
		return url.contains(buildProvider);
	}
	
	/* 
	 * @return the repository URI associated with the given channel, or null if can't be determined
	 */
	private String getRepositoryUri(Channel channel) {
		String repositoryUri = null;
		String urlString = channel.getUrl();
		try {
			//hack: replace user name with an invalid username so the URI can be created
			urlString = urlString.replace("{$user}", "x"); //$NON-NLS-1$ //$NON-NLS-2$ 
			Location location = Location.location(new URI(urlString));
			repositoryUri = location.getRepoUri();
		} catch (Exception e) {
		}
		return repositoryUri;
	}
	
	/**
	 * Remove all build channels for the given repository
	 * 
	 * @param feedManager
	 * @param teamRepository
	 */
	private void removeAllBuildChannels (FeedManager feedManager, ITeamRepository teamRepository) {
		for (Channel channel : feedManager.getChannels()) {
			String repositoryUri = getRepositoryUri(channel);
			if (repositoryUri != null  
					&& equalRepositoryUris(teamRepository.getRepositoryURI(), repositoryUri)
					&& isBuildProvider(channel))
				feedManager.removeChannel(channel);
		}
	}
	
	private String getDefaultBuildChannelUrl(ITeamRepository teamRepo) {
		StringBuffer url = new StringBuffer();
		url.append(teamRepo.getRepositoryURI());
		url.append("service/").append(IFeedServiceConstants.SERVICE_NAME); //$NON-NLS-1$
		url.append("?").append("provider").append("=").append("build"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		url.append("&user=").append("{$user}"); //$NON-NLS-1$ //$NON-NLS-2$
		return url.toString();	
	}
	
	/**
	 * A URL of the form:
	 * {repositoryURI}service/{serviceName}?provider=build&buildDefinitionUUID={definitionUUID}&user={$user}
	 * will return a channel listing this build definition's events. 
	 * @param teamRepo
	 * @param buildDefinitionHandle
	 * @return a URL for a channel with this build definition's events
	 */
	private String getBuildDefinitionChannelUrl(ITeamRepository teamRepo, IBuildDefinitionHandle buildDefinitionHandle) {
		StringBuffer url = new StringBuffer();
		url.append(teamRepo.getRepositoryURI());
		url.append("service/").append(IFeedServiceConstants.SERVICE_NAME); //$NON-NLS-1$
		url.append("?").append("provider").append("=").append("build"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		url.append("&").append("buildDefinitionUUID").append("=").append(buildDefinitionHandle.getItemId().getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		url.append("&user=").append("{$user}"); //$NON-NLS-1$ //$NON-NLS-2$
		return url.toString();			
	}

	
	
	private Channel createChannel(String url, String title, String description) {
		Channel channel = FeedFactory.eINSTANCE.createChannel();
		channel.setUrl(url);
		channel.setTitle(title);
		channel.setDescription(description);
		channel.setForceDownload(true);
		channel.setCategory("com.ibm.team.feed.core.SystemFeed"); //$NON-NLS-1$
		channel.setUpdateInterval(3);
		return channel;
	}
	

	//implementation of IRepositoryServiceListener
	public void addedRepository(ITeamRepository repo) {
		repo.addLoginParticipant(this);
		// Unlike configure(), this adds the default channel without checking whether the
		// repository is logged in.
		addDefaultBuildChannel(fFeedManager, repo);
	}

	public void removedRepository(ITeamRepository repo) {
		repo.removeLoginParticipant(this);
		removeAllBuildChannels(fFeedManager, repo);
	}
	
	//implementation of ILoginParticipant
	public void handleLogin(ITeamRepository repository) {
		addDefaultBuildChannel(fFeedManager, repository);
	}
	
	/**
	 * Logging out leaves the channels in place. Only removing the repository drops them.
	 */
	public void handleLogout(ITeamRepository repository) {
	}

	/*
	 * Returns list of repository servers managed by repositoryService
	 */
	protected ITeamRepository[] getTeamRepositories() {
		// Protected so a subclass can supply its own set of repositories.
		return TeamPlatform.getTeamRepositoryService().getTeamRepositories();
	}


	/*
	 * @return true if and only if uri1 is equivalent to uri2
	 */
	private boolean equalRepositoryUris(String uri1, String uri2) {
		boolean equal = false;
		
		if (uri1.equals(uri2))
			equal=true;
		else {
			//possibly they have a trailing slash
			if (uri1.endsWith("/"))
				uri1 = uri1.substring(0, uri1.length() - 1);
			if (uri2.endsWith("/"))
				uri2 = uri2.substring(0, uri2.length() - 1);
			equal = uri1.equals(uri2);
		}
			
		return equal;
	}	
}
