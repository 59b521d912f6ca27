/*
 * Periodically registers discovery service contributions, but only on a server that provides core
 * integration services and already knows its public URI root. Each run first updates the JTS
 * contributions, then registers every friend application found in the friends configuration, then
 * removes contributions whose application id is no longer a friend. Two static fields are shared
 * by all instances. taskHasRun makes the first scheduling delay zero. errorScrUrls keeps a
 * repeatedly failing location from being logged on every run. Failures pass through logError,
 * which drops them quietly when any cause in the chain is a service-unavailable exception.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;

@AwareOfApplicationMigrationMode
public class ServiceRegistrationTask extends AbstractAutoScheduledTask {

    public String getTaskId() {
        return ServiceRegistrationTask.class.getSimpleName();
    }

    protected void runTask() throws TeamRepositoryException {
        log.debug(NLS.bind("Running the Jazz application group service contribution registration task with taskHasRun={0}", taskHasRun));
        // Set before the early returns below, so once any run has happened getFixedDelay switches
        // from 0 to the configured delay, even if this run registers nothing.
        taskHasRun = true;
        if (!serverDescriptionService().providesCoreIntegrationServices()) {
            // Nothing to do.
            return;
        }
        // Don't register while the public server URL isn't available yet; wait for the next task run.
        if (serverDescriptionService().getPublicUriRoot() == null) {
            return;
        }
        try {
            // The JTS contributions are updated before the friend applications and cleanup runs
            // last. Any Throwable from the three steps goes through logError rather than leaving
            // runTask.
            discoveryUpdateService().updateJtsServiceContributions(false);
            updateAppServiceContributions(false);
            cleanupAppServiceContributions();
        } catch (Throwable t) {
            logError("Error updating discovery service contributions", t); //$NON-NLS-1$
        }

    }

    /**
     * In addition to the base behaviour, this override only enables retries if
     * this repository supports core integration services.
     */
    @Override
    public long getFixedDelay() {
        // Example: with core services and a configured delay of 60000, this returns 0 before the
        // first run and 60000 afterwards. Without core services it returns -1, which disables the
        // task as the base behaviour does.
        long delay;
        if (!serverDescriptionService().providesCoreIntegrationServices()) {
            delay = -1L;
        } else {
            if (super.getFixedDelay() == -1L) {
                // If the task has been disabled, respect that.
                return -1L;
            }
            delay = taskHasRun ? super.getFixedDelay() : 0L;
        }
        log.debug(String.format("Returning %d for fixed delay", delay));
        return delay;
    }

    private void updateAppServiceContributions(boolean refresh) {
        FriendsConfig friendsConfig;
        try {
            friendsConfig = friendService().getFriendsConfig();
        } catch(TeamRepositoryException e) {
            log.error(Messages.getServerString("ServiceRegistrationTask.ErrorGettingFriendsConfiguration"), e);
            return;
        }
        List<IFriend> friends = friendsConfig.getFriends(true);
        for(Iterator<IFriend> it = friends.iterator(); it.hasNext();) {
            IFriend friend = it.next();
            // The IFriendEx SCR location is preferred and the root services location is the
            // fallback. A friend with neither is skipped.
            URI scrURI = null;
            if (friend instanceof IFriendEx) {
                scrURI = ((IFriendEx) friend).getScrLocation();
            }
            if (scrURI == null) {
                scrURI = friend.getRootServicesLocation();
            }
            if (scrURI == null) {
                continue;
            }
            String scrLocation = scrURI.toString();
            String appId = friend.getId();
            try {
                discoveryUpdateService().updateServiceContributions(scrLocation, appId, friend.getTitle(), friend.isInternal(), refresh);
                // A success forgets the location, so a later failure of the same location is
                // logged again.
                errorScrUrls.remove(scrLocation);
            } catch(TeamRepositoryException e) {
                // Only the first failure in a row for a location is logged. Further failures stay
                // silent until that location succeeds once.
                if (!errorScrUrls.contains(scrLocation)) {
                    logError(NLS.bind(Messages.getServerString("ServiceRegistrationTask.ServiceRegistrationTaskError"), scrLocation), e); //$NON-NLS-1$
                    errorScrUrls.add(scrLocation);
                }
            }
        }
    }

    private void cleanupAppServiceContributions() {
        try {
            FriendsConfig friendsConfig = friendService().getFriendsConfig();
            String[] applicationIds = discoveryUpdateService().getAllApplicationIdentifiers();
            for (String id : applicationIds) {
                // Any stored application id with no matching friend has its contributions removed.
                // If reading the configuration or the ids throws, nothing is removed on this run.
                if (friendsConfig.getFriendById(id) == null) {
                    discoveryUpdateService().removeServiceContributions(id);
                }
            }
        } catch (TeamRepositoryException e) {
            logError("Error cleaning up services from unregistered applications", e); //$NON-NLS-1$
        }
    }

    private void logError(String message, Throwable t) {
        Throwable cause = t;
        // Walks the cause chain from the outer throwable inward. The walk ends when getCause
        // returns null or returns the same throwable.
        while (cause != null) {
            if (cause instanceof HttpServiceUnavailableException || cause instanceof ServiceNotAvailableException) {
                log.debug("Ignoring 'service unavailable' error from downstream service; not updating service resources; will retry later"); //$NON-NLS-1$
                return;
            }
            if (cause.getCause() != cause) {
                cause = cause.getCause();
            } else {
                cause = null;
            }
        }
        // The original throwable is logged, not the innermost cause reached by the walk.
        log.error(message, t);
    }

    private IDiscoveryUpdateService discoveryUpdateService() {
        // Each call looks the service up again through getService rather than caching it in a
        // field.
        return (IDiscoveryUpdateService) getService(IDiscoveryUpdateService.class);
    }

    private IInternalFriendsService friendService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

    private IServerDescriptionService serverDescriptionService() {
        return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }

    private static final Log log = LogFactory.getLog(ServiceRegistrationTask.class.getName());

    /**
     * Holds the SCR locations whose last registration attempt failed and was already logged.
     */
    private static final Set<String> errorScrUrls = new HashSet<String>();

    /**
     * Static, so one completed run by any instance switches every instance to the configured
     * delay.
     */
    private static boolean taskHasRun = false;
}
