package com.ibm.team.collaboration.core.session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Publishes local presence information. This interface allows clients to set their presence
 * information in the underlying presence service. This interface provides more generic access if
 * any functionality other than setting presence is needed. If that's merely be the case, consider
 * to use {@link CollaborationPresence#publishStatus(CollaborationPresenceStatus, IProgressMonitor)}
 * instead.
 */
public interface ICollaborationPresencePublisher {

    /**
     * Publishes the specified status to the presence server referenced by the collaboration
     * service.
     * 
     * @param status the presence status. Must not be <code>null</code>.
     * @param monitor the progress monitor. May be <code>null</code>.
     * @return An error status in case of failure, {@link Status#OK} otherwise.
     */
    public IStatus publishStatus(CollaborationPresenceStatus status, final IProgressMonitor monitor);
}
