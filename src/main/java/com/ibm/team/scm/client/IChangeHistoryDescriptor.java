package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;

import java.util.List;

/**
 * Defines the contract for objects that contain for recent change sets and
 * a connection to the prior state of the given history.
 *
 * If this descriptor is for a live history and the history is a baseline history,
 * the prior state will be the descendant baseline (most recent baseline in the stream)
 * if one exists, otherwise it will be the parent baseline (most recent baseline in
 * the flow table). If there are no baselines in either the stream or the flow table,
 * there will be no prior state. If a parent baseline is in use, the prior state  is
 * a baseline history itself that may include a baseline hierarchy for multi-component
 * stream.
 *
 * If a deliver or incoming history is in use, the deliver history, the resulting
 * prior state history is an aggregate history representing the delivered
 * (implied accepted) view of that deliver.
 * If an incoming delivery history is in use, the prior state is an aggregate history
 * representing the accepted view of that deliver.
 *
 * If a rollback or incoming rollback history is in use, this descriptor is not supported.
 */
public interface IChangeHistoryDescriptor
{
    /**
     * Recent change entries of the described history, typed as IChangeHistoryEntryChange rather
     * than the raw list returned by IChangeHistory.recent.
     */
    List<IChangeHistoryEntryChange> recent() throws TeamRepositoryException;
        
    /**
     * Prior state as described for this interface; callers must handle a history that has no prior
     * state.
     */
    IChangeHistory  previousHistory() throws TeamRepositoryException;  
}
