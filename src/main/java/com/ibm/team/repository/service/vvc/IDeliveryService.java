/*
 * Defines delivery sessions. A session is created from a type, target, source and title, and all
 * later calls address it by the returned session id. Change sets and version selections are read
 * and set on the session, deltas and common ancestors are read from it, and commitSession takes a
 * title and returns a String.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Map;

public interface IDeliveryService {

    String createSession(DeliverSession.Type type, String target, String source, String title) throws TeamRepositoryException;

    void deleteSession(String sessionId) throws TeamRepositoryException;

    DeliverSession getSession(String sessionId) throws TeamRepositoryException;

    Collection<DeliverSession> getSessions(DeliverSession.Type mergeSession, IContributorHandle owner) throws TeamRepositoryException;

    void setSessionSource(String sessionId, String id) throws TeamRepositoryException;

    void setSessionTarget(String sessionId, String id) throws TeamRepositoryException;

    void setSessionTitle(String sessionId, String title) throws TeamRepositoryException;

    Collection<ChangeSetInfo> getSessionDeliverableChangeSets(String sessionId) throws TeamRepositoryException;

    /**
     * Maps each ChangeSetInfo to a collection of infos; because ChangeSetInfo equality uses only
     * the id, keys with the same id merge.
     */
    Map<ChangeSetInfo, Collection<ChangeSetInfo>> getSessionChangeSetDependencies(String sessionId,
            Collection<String> changeSetUris) throws TeamRepositoryException;

    void setSessionSelectedChangeSets(String sessionId, Collection<String> changeSetUris) throws TeamRepositoryException;

    Collection<Delta> getSessionDeltas(String sessionId) throws TeamRepositoryException;

    Map<String, IVersionInfo> getSessionCommonAncestors(String sessionId, Collection<String> conceptOrder)
            throws TeamRepositoryException;

    Collection<SelectedVersionInfo> getSessionSelectedVersionInfos(String sessionId) throws TeamRepositoryException;

    String getSessionTargetChangeSet(String sessionId, String id) throws TeamRepositoryException;

    /**
     * Setter counterpart of getSessionSelectedVersionInfos, using the same SelectedVersionInfo
     * type.
     */
    void setSessionSelectedVersionInfos(String sessionId, Collection<SelectedVersionInfo> versionSelections)
            throws TeamRepositoryException;

    String commitSession(String sessionId, String title) throws TeamRepositoryException;

}
