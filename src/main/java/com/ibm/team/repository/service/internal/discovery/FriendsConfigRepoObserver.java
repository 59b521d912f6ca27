/*
 * Observer for friend lifecycle events that relays created, updated and removed friends to a
 * listener service, tagging each with an action string. The listener is looked up through the OSGi
 * services manager on every event rather than held in a field. Pending-friend events are accepted
 * and discarded.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.discovery.IFriendsConfigObserver;
import com.ibm.team.repository.service.internal.IFriendConfigChangeListenerService;

/**
 * Forwards friend config events to the IFriendConfigChangeListenerService,
 * if one is available.
 */
public class FriendsConfigRepoObserver extends AbstractService implements IFriendsConfigObserver {

    private static final JazzLog log = JazzLog.getLog(FriendsConfigRepoObserver.class);

    public FriendsConfigRepoObserver()
    {
        super();
    }

    @Override
    public void notifyFriendCreated(IFriend created)
        throws TeamRepositoryException {
        // CREATED, UPDATED and REMOVED are the only action values this class passes to the
        // listener.
        signal(created, "CREATED");
    }

    @Override
    public void notifyFriendUpdated(IFriend updated)
        throws TeamRepositoryException {
        signal(updated, "UPDATED");
    }

    @Override
    public void notifyFriendRemoved(IFriend removed)
        throws TeamRepositoryException {
        signal(removed, "REMOVED");
    }

    /**
     * The lookup is repeated for each event, so a listener registered later is picked up by the
     * next event.
     */
    private void signal(IFriend friend, String action) {
        try {
            IFriendConfigChangeListenerService target =
                (IFriendConfigChangeListenerService)
                    OsgiServicesManager.INSTANCE.getServiceByClass(IFriendConfigChangeListenerService.class);
            // Null means no listener is registered, and the event is then dropped without any log
            // entry.
            if (target != null)
            {
                target.signalConfigChanged(friend, action);
            }
        } catch (TeamServiceRegistryException e)
        {
            // A registry lookup failure is only logged as a warning, so it does not reach the
            // notifying caller.
            log.warn(e);
        }
    }

    /**
     * The pending-friend callbacks have empty bodies, so these events are never forwarded.
     */
    @Override
    public void notifyPendingFriendAdded(IFriend pending)
        throws TeamRepositoryException {
    }

    @Override
    public void notifyPendingFriendRemoved(IFriend pending)
        throws TeamRepositoryException {
    }

    @Override
    public void notifyPendingFriendUpdated(IFriend pending)
        throws TeamRepositoryException {
    }
}
