/*
 * Keeps one enterprise-events feed channel per team repository in the feed manager. configure
 * stores the manager, listens for repositories being added or removed, joins each known
 * repository's logins, and adds the channel at once for repositories already logged in. Later
 * logins and added repositories add the channel too, while removed repositories lose every
 * matching channel. A channel matches a repository when the repository URI parsed from its URL
 * equals the repository's URI and its URL names the EE provider. configure must run first, since
 * the other methods use the stored manager.
 */
package com.ibm.team.enterprise.internal.feed.ui;

import com.ibm.team.enterprise.common.common.feed.ChangeEventHelper;
import com.ibm.team.enterprise.internal.feed.ui.nls.Messages;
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

public class EnterpriseExtensionsFeedConfigurer implements IFeedManagerConfigurer,
		ITeamRepositoryService.IRepositoryServiceListener, ITeamRepository.ILoginParticipant {
	
    /**
     * Set only by configure and read by every channel method, which would fail with a null manager
     * before configure runs.
     */
    private FeedManager feedManager;

	public void configure(FeedManager manager) {
		this.feedManager = manager;
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(this);
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for(ITeamRepository repository : repositories) {
            repository.addLoginParticipant(this);
            if (repository.loggedIn()) {
            	addDefaultEEChannel(repository);
            }
        }
	}
	
	/**
	 * Looks for a matching channel, then for one with exactly the default URL, and creates,
	 * registers and loads a channel only when both searches miss, so repeated logins or added
	 * events never duplicate it.
	 */
	private Channel addDefaultEEChannel(ITeamRepository repository){
		Channel channel = getEEChannel(repository);
		if (channel == null) {
			String url = getDefaultEEChannelUrl(repository);
			channel = feedManager.getChannel(url);
			if (channel == null) {
				channel = createChannel(url, getDefaultBuildFeedTitle(repository), Messages.EnterpriseFeedConfigurer_DEFAULT_FEED_DESCRIPTION);
				feedManager.addChannel(channel);
				feedManager.loadNews(channel);
			}
		}
		return channel;
	}

	private Channel getEEChannel(ITeamRepository repository) {
        /*
         * Brute force iteration over the known channels to see if the
         * channel is already added. Effectively check to see if the
         * channel corresponds to the repository URL and uses the
         * EE provider.
         */
        for (Channel channel : feedManager.getChannels()) {
			String repositoryUri = getRepositoryUri(channel);
			if (repositoryUri != null && equalRepositoryUris(repository.getRepositoryURI(),repositoryUri)) {
				if (isEEProvider(channel)) {
					return channel;
				}
			}
        }
        return null;
	}

    private String getRepositoryUri(Channel channel) {
    	String repositoryUri = null;
    	String url = channel.getUrl();
    	try {
    		// The placeholder is replaced with a dummy value so the URL parses as a URI; any parse
    		// failure leaves null, and callers skip that channel.
    		url = url.replace("{$user}", "x"); //$NON-NLS-1$ //$NON-NLS-2$
			Location location = Location.location(new URI(url));
			repositoryUri = location.getRepoUri();
		} catch (Exception e) {
			// ignore and return null;
		}
		return repositoryUri;
	}

	private boolean equalRepositoryUris(String uri1, String uri2) {
    	boolean equal = false;
    	if (uri1.equals(uri2)) {
    		equal = true;
    	} else {
    		if (uri1.endsWith("/")) { //$NON-NLS-1$
    			uri1 = uri1.substring(0, uri1.length()-1);
    		}
    		if (uri2.endsWith("/")) { //$NON-NLS-1$
    			uri2 = uri2.substring(0, uri2.length()-1);
    		}
    		equal = uri1.equals(uri2);
    	}
		return equal;
	}

	private boolean isEEProvider(Channel channel) {
		return ChangeEventHelper.isEEProvider(channel.getUrl());
	}

	/*
     * Generate the EE feed URL for the repository. Generally this might be something like:
     * https://server.example:9443/jazz/service/<feed service>?provider=ee&user={$user}
     */
    private String getDefaultEEChannelUrl(ITeamRepository repository) {
    	StringBuffer url = new StringBuffer();
    	// The repository URI is appended unchanged, so "service/" follows directly after it.
    	url.append(repository.getRepositoryURI());
    	url.append("service/");//$NON-NLS-1$
    	url.append(IFeedServiceConstants.SERVICE_NAME);
    	url.append("?");//$NON-NLS-1$
    	url.append("provider");//$NON-NLS-1$
    	url.append("=");//$NON-NLS-1$
    	url.append("ee");//$NON-NLS-1$
    	// The {$user} placeholder is kept literally in the stored URL; getRepositoryUri replaces
    	// it before parsing.
    	url.append("&user=").append("{$user}");//$NON-NLS-1$ //$NON-NLS-2$
        return url.toString();
    }

	private Channel createChannel(String url, String title, String description) {
		Channel channel = FeedFactory.eINSTANCE.createChannel();
		channel.setUrl(url);
        channel.setTitle(title);
        channel.setDescription(description);
        channel.setForceDownload(true);
        channel.setCategory("com.ibm.team.feed.core.SystemFeed");//$NON-NLS-1$
        channel.setUpdateInterval(3);
        return channel;
	}

    private String getDefaultBuildFeedTitle(ITeamRepository repository) {
        String repoName = repository.getName();
        if (repoName == null || repoName.length() == 0) {
            String repoURI = repository.getRepositoryURI();
            int startIndex = repoURI.indexOf("//") + 2; //$NON-NLS-1$
            repoName = repoURI.substring(startIndex, repoURI.indexOf("/", startIndex)); //$NON-NLS-1$
        }
        return NLS.bind(Messages.EnterpriseFeedConfigurer_DEFAULT_FEED_TITLE, repoName);
    }
    
	/**
	 * Uses the same matching rule as getEEChannel but removes every match instead of returning the
	 * first.
	 */
	private void removeAllEnterpriseChannels(ITeamRepository teamRepository) {
		for (Channel channel : feedManager.getChannels()) {
			String repositoryUri = getRepositoryUri(channel);
			if (repositoryUri != null && equalRepositoryUris(teamRepository.getRepositoryURI(),repositoryUri)) {
				if (isEEProvider(channel)) {
					feedManager.removeChannel(channel);
				}
			}
		}
	}

	public void handleLogin(ITeamRepository repository) {
		addDefaultEEChannel(repository);
	}

	public void handleLogout(ITeamRepository repository) {
		// The EE channels are kept on logout
		
	}

	public void addedRepository(ITeamRepository repository) {
		repository.addLoginParticipant(this);
		addDefaultEEChannel(repository);
	}

	public void removedRepository(ITeamRepository repository) {
		// Stops joining this repository's logins, then drops all of its enterprise channels.
		repository.removeLoginParticipant(this);
		removeAllEnterpriseChannels(repository);
	}

}
