package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliverSession;

import java.util.Collection;

/**
 * Called per session by DeliveredChangeUpdatesAsyncTask after a commit, and for all sessions by
 * DeliveryServiceActivationAsyncTask on its first scheduled run.
 */
public interface IInternalDeliveryService {
    /**
     * Updates the DeliveredChanges for the session.
     * 
     * @param sessionId
     *            id of the session.
     * @throws TeamRepositoryException
     *             on error.
     */
    public void updateDeliveredChanges(String sessionId) throws TeamRepositoryException;
    
    /**
     * Updates the DeliveredChanges for all sessions.
     */
    public void updateAllDeliveredChanges() throws TeamRepositoryException;
    
    /**
     * Returns the internal representation of the session in the service layer.
     * 
     * @param id
     *            the id of the session.
     * @param type
     *            the session type(s), i.e. DELIVERY, ROLLBACK, or UPDATE, or
     *            any.
     * @return the internal session
     * @throws TeamRepositoryException
     *             if errors occur.
     */
    public DeliverSession getInternalSession(String id, com.ibm.team.repository.service.vvc.DeliverSession.Type type) throws TeamRepositoryException;
    
    /**
     * The two configuration ids are positional, with the source first and the destination second,
     * so swapping them changes the call.
     */
    public Collection<ChangeSet> calculateEffectiveDeltaChangeSetsBetweenStreams(String srcCfg, String destCfg) throws TeamRepositoryException;

    public String commitSession(String userVisibleId, String comment, boolean commitAll) throws TeamRepositoryException;
}
