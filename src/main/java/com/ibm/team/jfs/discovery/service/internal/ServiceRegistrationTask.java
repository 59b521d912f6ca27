/*
 * Keeps the discovery service's records of service contributions in step with this server and its
 * friend applications, as a scheduled task. Each run does nothing unless the server provides core
 * integration services and has a public URI root. Otherwise it refreshes the JTS contributions,
 * then each friend's contributions, then removes contributions whose application id is no longer a
 * configured friend. The first run in the class's lifetime passes refresh=true and later runs pass
 * false. Static state remembers which locations already had a failure logged.
 */
package com.ibm.team.jfs.discovery.service.internal;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.discovery.internal.nls.Messages;
import com.ibm.team.jfs.discovery.service.IDiscoveryService;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.IInternalFriendsService;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Automatically scheduled task that periodically refreshes the service contributions of JTS and of the
 * friend applications, and removes the contributions of applications that are no longer friends.
 */
public class ServiceRegistrationTask extends AbstractAutoScheduledTask {

	@Override
	public String getTaskId() {
		return ServiceRegistrationTask.class.getSimpleName();
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		if (!serverDescriptionService().providesCoreIntegrationServices()) {
			return;
		}
		
		if (serverDescriptionService().getPublicUriRoot() == null) {
			// The public URI has not been set up on this server.
			return;
		}
			
		// taskHasRun is static, so every instance after the first successful pass through here
		// sees refresh=false.
		boolean refresh = !taskHasRun;
		log.debug(NLS.bind("Running the Jazz application group service contribution "
				+ "registration task with refresh={0}", refresh));
		try {
			discoveryService().updateJtsServiceContributions(refresh);
			updateAppServiceContributions(refresh);
			cleanupAppServiceContributions();
		} catch (Throwable t) {
			logError("Error updating discovery service contributions", t);
		}
		taskHasRun = true;
	}

	@Override
	public long getFixedDelay() {
		// Uses the same check as runTask, so a server without core integration services is never
		// scheduled.
		if (!serverDescriptionService().providesCoreIntegrationServices()) {
			// disable this task
			return -1;
		} else {
			return super.getFixedDelay();
		}
	}

	private void updateAppServiceContributions(boolean refresh) {
			FriendsConfig friendsConfig;
			try {
				friendsConfig = friendService().getFriendsConfig();
			} catch (TeamRepositoryException e) {
				// Returning here skips only the friend updates; runTask still goes on to the
				// cleanup step.
				log.error(Messages.getServerString("ServiceRegistrationTask.ErrorGettingFriendsConfiguration"), e); //$NON-NLS-1$
				return;
			}
			//
			// Refresh repository's set of remote app services catalogs
			//
			List<IFriend> friends = friendsConfig.getFriends(true);
			for (IFriend friend : friends) {
				URI scrURI = null;
				// A friend's SCR location takes precedence, with its root services location as the
				// fallback; a friend with neither is skipped.
				if (friend instanceof IFriendEx) {
					scrURI = ((IFriendEx) friend).getScrLocation();
				}
				if (scrURI == null) {
					scrURI = friend.getRootServicesLocation();
				}
				if (scrURI == null) {
					// nothing to resolve
					continue;
				}
				String scrLocation = scrURI.toString();
				String appId = friend.getId();
				try {
					discoveryService().updateServiceContributions(scrLocation,
							appId, friend.getTitle(), friend.isInternal(), refresh);
					// A success clears the location, so a later failure there is logged again.
					errorScrUrls.remove(scrLocation);
				} catch (TeamRepositoryException e) {
					// Only the first failure of a failure streak is logged. For example, failing,
					// failing, succeeding and then failing logs twice.
					if (!errorScrUrls.contains(scrLocation)) {
						logError(NLS.bind(Messages.getServerString("ServiceRegistrationTask.ServiceRegistrationTaskError"), //$NON-NLS-1$
										scrLocation), e);
						errorScrUrls.add(scrLocation);
					}
				}
			}
	}
	
	private void cleanupAppServiceContributions() {
		try {
			final FriendsConfig friendsConfig = friendService().getFriendsConfig();
			String[] applicationIds = discoveryService().getAllApplicationIdentifiers();
			for (final String id : applicationIds) {
				// An identifier the discovery service knows but the friends configuration does not
				// resolve loses all its contributions.
				IFriend friend = friendsConfig.getFriendById(id);
				if (friend == null) {
					discoveryService().removeServiceContributions(id);
				}
			}
		} catch (TeamRepositoryException e) {
			logError("Error cleaning up services from unregistered applications", e);
		}
	}

	private void logError(String message, Throwable t) {
		Throwable cause = t;
		// Walks the whole cause chain, so an unavailable-service exception wrapped at any depth is
		// logged only at debug level.
		while (cause != null) {
			if (cause instanceof HttpServiceUnavailableException
					|| cause instanceof ServiceNotAvailableException) {
				// An unavailable downstream service fails quietly; the next run retries.
				log.debug("Ignoring 'service unavailable' error from downstream service; " +
						"not updating service resources; will retry later");
				return;
			}
			// A throwable whose cause is itself ends the walk instead of looping forever.
			if (cause.getCause() != cause)
				cause = cause.getCause();
			else
				cause = null;
		}
		log.error(message, t);
		
	}

	private IDiscoveryService discoveryService() {
		return (IDiscoveryService) getService(IDiscoveryService.class);
	}

	private IInternalFriendsService friendService() {
		return (IInternalFriendsService) getService(IInternalFriendsService.class);
	}
	
	private IServerDescriptionService serverDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}

	private static final Log log = LogFactory.getLog(ServiceRegistrationTask.class.getName());
	/**
	 * Static, so the suppressed-failure memory is shared by all instances and lasts for the
	 * class's lifetime.
	 */
	private static final Set<String> errorScrUrls = new HashSet<String>();
	private static boolean taskHasRun = false;
}
