/*
 * Walks a history graph backwards through the node cache from a starting node hash and yields only
 * the nodes whose change sets touch any of the given items. hasNext loads up to 512 consecutive
 * cached ancestors at a time with getCachedNodes, then getAffecting filters that batch. Change
 * sets found in the repository item cache are checked in memory, and the rest are resolved with
 * one SQL query on the shared connection. nextHash carries the position between batches and
 * iterator holds the current batch's matches; next depends on hasNext to refill it. Loading stops
 * when a node has no ancestor hash or the next hash is not in the cache.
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
 * Iterates over the history graph nodes in the history graph node cache whose
 * change sets affect the given items.
 */
class CachedNodesAffectingIterator implements Merger.ScmIterator<HistoryGraphNode> {

    /**
     * Hash of the next node to load; it becomes null once a batch ends at a node with no ancestor.
     * When hasNext returns false because that node was not cached, it still holds the uncached
     * hash, which getNextHash exposes.
     */
    private String nextHash = null;
    /**
     * Remaining matches from the current batch; null before the first hasNext call and after
     * close.
     */
    private Iterator<HistoryGraphNode> iterator = null;
    private final Connection connection;
    /**
     * When null, setParameters binds every item UUID ahead of the change set IDs; otherwise it
     * binds only the change set IDs.
     */
    private final InListValueTempTableManager tableManager;
    /**
     * Item IDs taken from the handles; handles that repeat an ID collapse into one entry.
     */
    private final Set<UUID> items;
    private final HistoryGraphNodeMediator mediator;
    private final RdbRepositoryDataMediator rdbMediator;

    /**
     * Constructs an iterator that iterates through the cached nodes, starting
     * at the given node, which affect the given items.
     */
    public CachedNodesAffectingIterator(HistoryGraphNodeMediator mediator, Connection connection, String startingNode,
            IVersionableHandle[] itemHandles, InListValueTempTableManager tableManager,
            IRepositoryDataMediator rdbMediator)
    {
        this.mediator = mediator;
        this.connection = connection;
        this.tableManager = tableManager;
        this.nextHash = startingNode;
        // The cast throws ClassCastException if the caller passes any other
        // IRepositoryDataMediator implementation.
        this.rdbMediator = (RdbRepositoryDataMediator) rdbMediator;
        this.items = new HashSet<UUID>();
        for (IVersionableHandle handle : itemHandles) {
            items.add(handle.getItemId());
        }
    }

    public String getNextHash() {
        return nextHash;
    }

    /**
     * Continuously step to the ancestor hash knowing it is in the cache
     * collecting up to 512 nodes at a time in the memory
     */
    private List<HistoryGraphNode> getCachedNodes(String startingHash) throws TeamRepositoryException {
        List<HistoryGraphNode> cachedNodes = new ArrayList<HistoryGraphNode>(512);
        HistoryGraphNode node = mediator.getIfPresent(startingHash, connection);
        // The 512 cap bounds memory per batch, and a longer chain resumes in the next hasNext call
        // from the last node's ancestor; for example, 1200 cached nodes in a row come back as
        // batches of 512, 512 and 176.
        while ((node) != null && cachedNodes.size() < 512) {
            cachedNodes.add(node);
            // A root node ends the walk even when fewer than 512 nodes have been collected.
            if (node.getAncestorHash() == null) {
                break;
            }
            node = mediator.getIfPresent(node.getAncestorHash(), connection);
        }
        return cachedNodes;
    }

    /**
     * Returns true if the change set has a change that affects the items
     */
    private boolean isAffecting(ChangeSet changeSet) {
        // changes() is iterated as Object and cast; the loop returns on the first matching change,
        // and an empty change set yields false.
        for (Object obj : changeSet.changes()) {
            Change change = (Change) obj;
            if (items.contains(change.item().getItemId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check cached change sets first and then query the DB for the rest
     */
    private Iterator<HistoryGraphNode> getAffecting(List<HistoryGraphNode> nodes) throws TeamRepositoryException {
        // toQuery gathers the IDs of change sets that are not in the item cache; affecting
        // collects the matching change set IDs found by both the cache and the query.
        final List<UUID> toQuery = new ArrayList<UUID>();
        final Set<UUID> affecting = new HashSet<UUID>();
        for (HistoryGraphNode node : nodes) {
            ChangeSet cached = (ChangeSet) rdbMediator.fetchItemIfCached(node.getChangeSetHandle());
            if (cached != null) {
                if (isAffecting(cached)) {
                    // The change set's item ID is added here and later compared against
                    // node.getChangeSetId().
                    affecting.add(cached.getItemId());
                }
            } else {
                toQuery.add(node.getChangeSetId());
            }
        }
        // When every change set was cached, no SQL is run.
        if (toQuery.size() > 0) {
            String query = mediator.getChangesAffectingQuery(toQuery, items, tableManager);
            StatementHandler<Set<UUID>> handler = new StatementHandler<Set<UUID>>(query) {
                public void setParameters(PreparedStatement statement) throws SQLException {
                    // JDBC parameters are 1-based, and the binding order, item IDs first and then
                    // change set IDs, has to match the placeholders in the generated query.
                    int idx = 1;
                    if (tableManager == null) {
                        for (UUID itemUUID : items) {
                            statement.setString(idx++, itemUUID.getUuidValue());
                        }
                    }

                    for (UUID changeSetId : toQuery) {
                        statement.setString(idx++, changeSetId.getUuidValue());
                    }
                }

                public Set<UUID> processResultSet(ResultSet resultSet) throws SQLException, TeamRepositoryException {
                    while (resultSet.next()) {
                        // The first column is read as a UUID string of an affecting change set and
                        // added to the same set that the cache check filled.
                        affecting.add(UUID.valueOf(resultSet.getString(1)));
                    }
                    return affecting;
                }
            };
            handler.runWithConnection(connection);
        }
        // Rebuilding from nodes keeps the batch's walk order instead of the hash set's order.
        List<HistoryGraphNode> result = new ArrayList<HistoryGraphNode>(affecting.size());
        for (HistoryGraphNode node : nodes) {
            if (affecting.contains(node.getChangeSetId())) {
                result.add(node);
            }
        }
        return result.iterator();
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.team.scm.service.internal.utils.Merger.ScmIterator#hasNext(int)
     */
    public boolean hasNext(int desiredMax) throws TeamRepositoryException {

        // Leftover matches from the previous batch are returned before anything new is loaded.
        if (iterator != null && iterator.hasNext()) {
            return true;
        }

        if (nextHash != null) {
            // Batches with no affecting node are skipped, so a single call may load several
            // batches before it finds a match or runs out.
            do {
                if (nextHash == null) {
                    return false;
                }

                List<HistoryGraphNode> cachedNodes = getCachedNodes(nextHash);
                if (cachedNodes.isEmpty()) {
                    return false;
                }

                // The position advances before filtering so the next load resumes after this
                // batch; it becomes null when the batch ended at a root.
                nextHash = cachedNodes.get(cachedNodes.size() - 1).getAncestorHash();

                iterator = getAffecting(cachedNodes);
            } while (!iterator.hasNext());
            return true;
        }
        return false;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.team.scm.service.internal.utils.Merger.ScmIterator#close()
     */
    public void close() throws TeamRepositoryException {
        // Only the current batch is dropped; nextHash and the connection are untouched, so a later
        // hasNext call loads again from nextHash.
        iterator = null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.team.scm.service.internal.utils.Merger.ScmIterator#next(int)
     */
    public HistoryGraphNode next(int desiredMax) throws TeamRepositoryException {
        if (!hasNext(desiredMax)) {
            throw new NoSuchElementException();
        }
        // A true result from hasNext leaves iterator set, so this check only guards against an
        // inconsistent state.
        if (iterator == null) {
            throw new IllegalStateException();
        }

        return iterator.next();
    }
}
