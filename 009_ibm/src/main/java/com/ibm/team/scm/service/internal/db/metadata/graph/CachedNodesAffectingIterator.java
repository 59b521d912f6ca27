/*
 * Lazily yields the history graph nodes whose change sets touch any of the given items, walking
 * from a starting hash through ancestor hashes, but only as far as nodes are found in the
 * mediator's cache. hasNext loads batches of up to 512 consecutive cached nodes and moves nextHash
 * to the last batch node's ancestor. It then filters each batch: change sets already cached are
 * checked in memory, and the rest are checked with one SQL query. Matching nodes are served in
 * chain order through a per-batch iterator. When iteration ends, getNextHash reports the first
 * uncached hash, or null if the chain's root was passed.
 */
package com.ibm.team.scm.service.internal.db.metadata.graph;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.service.internal.db.metadata.StatementHandler;
import com.ibm.team.scm.service.internal.utils.Merger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Inspects cached HistoryGraphNodes to find those affecting the given items
 */
class CachedNodesAffectingIterator implements Merger.ScmIterator<HistoryGraphNode> {

    /**
     * Hash of the next node to look up. It starts at startingNode and becomes null once a node
     * without an ancestor has been batched.
     */
    private String nextHash = null;

    /**
     * Iterator over the current batch's affecting nodes. It is null before the first batch and
     * after close.
     */
    private Iterator<HistoryGraphNode> iterator = null;
    private final Connection connection;
    private final InListValueTempTableManager tableManager;
    /**
     * Item ids taken from the handles; duplicates collapse, and an empty array means nothing ever
     * matches.
     */
    private final Set<UUID> items;

    private final HistoryGraphNodeMediator mediator;

    private final RdbRepositoryDataMediator rdbMediator;

    public CachedNodesAffectingIterator(HistoryGraphNodeMediator mediator, Connection connection,
                                        String startingNode, IVersionableHandle[] itemHandles,
                                        InListValueTempTableManager tableManager, IRepositoryDataMediator rdbMediator)
    {
        super();
        this.mediator = mediator;
        this.connection = connection;
        this.tableManager = tableManager;
        this.nextHash = startingNode;
        // The cast throws ClassCastException unless an RdbRepositoryDataMediator is passed, since
        // fetchItemIfCached is needed later.
        this.rdbMediator = (RdbRepositoryDataMediator) rdbMediator;
        this.items = new HashSet<UUID>();
        for (IVersionableHandle handle : itemHandles)
            this.items.add(handle.getItemId());
    }

    /**
     * After hasNext returns false, this is either the hash that was missing from the cache or null
     * if the whole chain was consumed.
     */
    public String getNextHash()
    {
        return nextHash;
    }

    /**
     * Walks down the chain of ancestors as long as they are cached, collecting at most 512 nodes.
     */
    private List<HistoryGraphNode> getCachedNodes(String startingHash) throws TeamRepositoryException
    {
        List<HistoryGraphNode> cachedNodes = new ArrayList<HistoryGraphNode>(512);
        HistoryGraphNode node = mediator.getIfPresent(startingHash, connection);
        // The loop stops at the cap, at a root node, or at the first ancestor not in the cache, so
        // the batch is always an unbroken run of the chain.
        while (node != null && cachedNodes.size() < 512)
        {
            cachedNodes.add(node);
            if (node.getAncestorHash() == null)
                break;
            node = mediator.getIfPresent(node.getAncestorHash(), connection);
        }

        return cachedNodes;
    }

    /**
     * Returns true at the first change whose item id is in items; a change set with no changes
     * never matches.
     */
    private boolean isAffecting(ChangeSet changeSet)
    {
        for (Iterator iterator = changeSet.changes().iterator(); iterator.hasNext();)
        {
            Change change = (Change) iterator.next();
            if (items.contains(change.item().getItemId()))
                return true;
        }

        return false;
    }

    private Iterator<HistoryGraphNode> getAffecting(List<HistoryGraphNode> nodes) throws TeamRepositoryException
    {
        final List<UUID> toQuery = new ArrayList<UUID>();
        final Set<UUID> affecting = new HashSet<UUID>();
        for (HistoryGraphNode node : nodes)
        {
            // Change sets already in the repository cache are checked in memory, and only the rest
            // go to the database.
            ChangeSet cached = (ChangeSet) rdbMediator.fetchItemIfCached(node.getChangeSetHandle());
            if (null != cached)
            {
                // Stores the change set's item id, which the final filter matches against
                // node.getChangeSetId().
                if (isAffecting(cached))
                    affecting.add(cached.getItemId());
            } else
                toQuery.add(node.getChangeSetId());
        }

        // The query is skipped when every change set in the batch was resolved from the cache.
        if (toQuery.size() > 0)
        {
            String query = mediator.getChangesAffectingQuery(toQuery, items, tableManager);
            StatementHandler<Set<UUID>> handler = new StatementHandler<Set<UUID>>(query) {

                @Override
                public void setParameters(PreparedStatement statement) throws SQLException
                {
                    int idx = 1;
                    // Without a temp table manager, item ids are bound first and change set ids
                    // after them, so the generated query must place its placeholders in that
                    // order.
                    if (tableManager == null)
                    {
                        for (UUID itemUUID : items)
                            statement.setString(idx++, itemUUID.getUuidValue());
                    }
                    for (UUID changeSetId : toQuery)
                        statement.setString(idx++, changeSetId.getUuidValue());
                }

                @Override
                public Set<UUID> processResultSet(ResultSet resultSet) throws SQLException, TeamRepositoryException
                {
                    // Each row's first column is parsed as a change set UUID and merged into the
                    // same set as the in-memory matches.
                    while (resultSet.next())
                        affecting.add(UUID.valueOf(resultSet.getString(1)));
                    return affecting;
                }

            };

            handler.runWithConnection(connection);
        }

        // Rebuilds the result in batch order, so nodes come out newest to oldest along the chain;
        // nodes not marked affecting are dropped.
        List<HistoryGraphNode> result = new ArrayList<HistoryGraphNode>(affecting.size());
        for (HistoryGraphNode node : nodes)
        {
            if (affecting.contains(node.getChangeSetId()))
                result.add(node);
        }

        return result.iterator();
    }

    @Override
    public boolean hasNext(int desiredMax) throws TeamRepositoryException
    {
        // Nodes left in the current batch are served before any new lookup.
        if (null != iterator && iterator.hasNext())
            return true;

        else if (nextHash != null)
        {
            while (nextHash != null)
            {
                List<HistoryGraphNode> cachedNodes = getCachedNodes(nextHash);
                // An empty batch means nextHash is not cached; nextHash is left pointing at it.
                if (cachedNodes.isEmpty())
                    return false;

                // Advancing before filtering lets the next call resume after this batch. For
                // example, a batch of 512 ending at node N continues from N's ancestor.
                nextHash = cachedNodes.get(cachedNodes.size() - 1).getAncestorHash();

                iterator = getAffecting(cachedNodes);
                // A batch with no affecting nodes does not end iteration; the loop fetches the
                // following batch.
                if (iterator.hasNext())
                    return true;
            }
            return false;
        } else
            return false;
    }

    @Override
    public void close() throws TeamRepositoryException
    {
        // Only the batch iterator is dropped; nextHash is kept.
        iterator = null;
    }

    @Override
    public HistoryGraphNode next(int desiredMax) throws TeamRepositoryException
    {
        // hasNext loads and filters the next batch when the current one is used up, so next works
        // without a prior hasNext call.
        if (!hasNext(desiredMax))
            throw new NoSuchElementException();
        if (null == iterator)
            throw new IllegalStateException();

        return iterator.next();
    }

}
