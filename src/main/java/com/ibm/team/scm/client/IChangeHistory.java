package com.ibm.team.scm.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Read-access to the change history recorded for a component in a stream. This history is
 * an ordered series of change sets, each representing a significant change to the resulting
 * component configuration.
 * 
 * <p>Read-access for a {@link IChangeHistory} instance may be terminated either by
 * closing the underlying connection used to access it, or when the connection represents
 * the state of the incoming component/stream, and new deliveries into the incoming
 * component occur.
 * 
 * @see IConfiguration
 */
public interface IChangeHistory
{
    /**
     * Convenience accessor to fetch the underlying team repository
     * 
     * @return the team repository
     */
    public ITeamRepository teamRepository();
    
    /**
     * @return the originating connection
     */
    public IConnection getConnection();
    
    /**
     * Direct access to the current configuration of this history. May be null
     * under certain circumstances.
     * 
     * @return live configuration
     */
    public IConfiguration configuration();
    
    /**
     * @return era identifier associated with the underlying connection
     */
    public UUID getEraIdentifier();

    /**
     * Checks whether the state of this history is live. A history is live when the
     * component/stream it originated from was the live outgoing state. If the
     * component/stream is modified, historical states (i.e. those which are not live)
     * may become inaccessible. In addition, historical states which were previously
     * accessible, but have since become inaccessible, still report a live state.
     * 
     * A history can become inaccessible by any of the following events:
     *  - the authoritative repository is disconnected
     *  - the live incoming component/stream for that history is modified with new
     *    changes (e.g. delivery accepted, rollback etc.)
     * 
     * @return {@code true} if this was the live state, at creation time.
     */
    public boolean isLive();
    
    /**
     * Fetches the component to which an history is associated. If an aggregate history is
     * in use, the component is null.
     * 
     * @return the component associated, or null if this is an aggregate history
     */
    public IComponentHandle getComponent();
    
    /**
     * Checks whether this history is still available. This does not block to check
     * the remote state, but checks the current state of any cached information.
     * 
     * @return {@code true} if currently available
     */
    public boolean isAvailable(IProgressMonitor monitor);
    
    /**
     * Returns the most recent change set(s) in this history. If a component
     * history is in use, only a few most recent change sets are
     * returned. If an aggregate history is in use, all the most recent change sets
     * for each component are returned.
     * 
     * @param monitor optional progress monitor
     * 
     * @return an ordered list of contexts for the recent change sets
     * 
     * @throws TeamRepositoryException
     */
    public List recent(final IProgressMonitor monitor)
        throws TeamRepositoryException;

    /**
     * Fetches a connection to the prior state of this history.
     *
     * If this is a live history and is a baseline (stream) history the prior state will be
     * the descendant baseline (most recent baseline in the stream) if one exists, otherwise
     * it will be the parent baseline (most recent baseline in the flow table). If
     * there are no baselines in either the stream or the flow table, parent baseline
     * will be null.
     *
     * If a parent baseline is in use, the resulting history is a baseline history. A baseline history itself
     * may include a baseline hierarchy for multi-component stream. If an outgoing or
     * incoming live incoming delivery history is in use, the resulting history is an
     * aggregate history for a stream. If an incoming delivery history is in use, the
     * resulting history is an aggregate history representing the incoming (implied
     * accepted) view of that delivery
     * 
     * @param monitor optional progress monitor
     * @return a connection representing the previous state of this history,
     *         or null if none is available
     * @throws TeamRepositoryException
     */
    public IChangeHistory previousHistory(final IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Returns one IChangeHistoryDescriptor that pairs this history's recent change sets with its
     * prior state. Per that interface, descriptors are not supported for rollback or incoming
     * rollback histories. A baseline history with no baselines in either its stream or its flow
     * table has no prior state, and callers must handle that case. loadFullyDescribeHistory
     * selects how much of the history is described when loading.
     */
    IChangeHistoryDescriptor getHistoryDescriptor(boolean loadFullyDescribeHistory, IProgressMonitor explicitMonitor) throws TeamRepositoryException;
    
    /**
     * List form of getHistoryDescriptor, with maxCount as the cap the caller requests. To go
     * further back than the list reaches, use the last descriptor's previousHistory(), which may
     * have no prior state. The rollback restriction of getHistoryDescriptor applies here too. As
     * described for isLive(), a history may become inaccessible during the walk if its incoming
     * stream is modified.
     */
    List<IChangeHistoryDescriptor> getHistoryDescriptors(final int maxCount,
                                  boolean loadFullyDescribeHistory, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Scans history, starting from a specified connection, up to the state
     * described by this connection. This computes various details of the
     * differences between two histories.
     *
     * @param monitor progress monitor, may be null
     * @return the resulting change set range report
     */
    public IChangeHistorySyncReport compareChangeHistories(IChangeHistory from,
                                                        IProgressMonitor monitor) throws TeamRepositoryException;


    /**
     *  Get the differences between the given changeSets from this configuration's flow table and all parent flow tables
     * @param changeSet and change set to find re-entries of
     * @param monitor progress monitor, may be null
     * @return the resulting change set range report
     */
    public List getRelatedEntries(IChangeSetHandle changeSet, IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Fetches details of change set that have affected a given <code>versionable</code>, starting with the
     * most recent and extending backwards up to <code>count</code> entries. If <code>load</code> is true, the
     * change set details will be loaded; otherwise an array of {@link IChangeSetHandle} is returned
     *
     * @param versionable the versionable to search
     * @param count       the maximum number of change sets to return
     * @param load        whether or not to load a detailed view of each change set
     * @param monitor     progress monitor, may be null
     * @return details of change sets in order from most recent to oldest. May be an empty
     * list if no change sets affect the given object.
     * @throws TeamRepositoryException
     */
    public List getHistoryFor(IVersionableHandle versionable, final int count, final boolean load, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Fetches details of change set that have affected a given <code>versionable</code>, starting with the
     * most recent and extending backwards up to <code>count</code> entries. This is equivalent to calling
     * getHistoryFor(versionable, count, true, monitor)
     *
     * @param versionable the versionable to search
     * @param count       the maximum number of change sets to return
     * @param monitor     progress monitor, may be null
     * @return details of change sets in order from most recent to oldest. May be an empty
     * list if no change sets affect the given object.
     * @throws TeamRepositoryException
     */
    public List getHistoryFor(IVersionableHandle versionable, final int count, IProgressMonitor monitor)
            throws TeamRepositoryException;
}
