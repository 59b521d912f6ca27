package com.ibm.team.scm.service.internal.db.metadata.graph;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * One node of a component's history graph, as stored in a row of the HISTORY_GRAPH_NODE table:
 * the change set it adds (and the state of that change set while it is still open), the hash that
 * names the node, the hash of the node it follows (null for a root), its rank (the number of
 * ancestors) and the UUID of the row. A node is fixed once saved: two nodes with the same hash
 * must be equal in every value.
 */
public final class HistoryGraphNode {

	private final UUID id;

	private final String hashIdentifier;

	private final UUID changeSetId;

	private final UUID changeSetStateId;

	private final String ancestorHash;

	private final long rank;

	/**
	 * @param id the UUID of the node's row
	 * @param hashIdentifier the hash that names the node
	 * @param changeSetId the change set the node adds
	 * @param changeSetStateId the state of that change set, or null once it is closed
	 * @param ancestorHash the hash of the node this one follows, or null for a root
	 * @param rank the number of ancestors of the node
	 */
	public HistoryGraphNode(UUID id, String hashIdentifier, UUID changeSetId, UUID changeSetStateId,
			String ancestorHash, long rank) {
		this.id = id;
		this.hashIdentifier = hashIdentifier;
		this.changeSetId = changeSetId;
		this.changeSetStateId = changeSetStateId;
		this.ancestorHash = ancestorHash;
		this.rank = rank;
	}

	public UUID getId() {
		return id;
	}

	public String getHashIdentifier() {
		return hashIdentifier;
	}

	public UUID getChangeSetId() {
		return changeSetId;
	}

	public UUID getChangeSetStateId() {
		return changeSetStateId;
	}

	public String getAncestorHash() {
		return ancestorHash;
	}

	public long getRank() {
		return rank;
	}

	/**
	 * @return a handle of the node's change set, carrying its state where the node has one
	 */
	public IChangeSetHandle getChangeSetHandle() {
		return (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(changeSetId, changeSetStateId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HistoryGraphNode)) {
			return false;
		}
		HistoryGraphNode other = (HistoryGraphNode) obj;
		return rank == other.rank
				&& same(hashIdentifier, other.hashIdentifier)
				&& same(id, other.id)
				&& same(changeSetId, other.changeSetId)
				&& same(changeSetStateId, other.changeSetStateId)
				&& same(ancestorHash, other.ancestorHash);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return hashIdentifier == null ? 0 : hashIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return "HistoryGraphNode[hash=" + hashIdentifier + ", ancestor=" + ancestorHash //$NON-NLS-1$ //$NON-NLS-2$
				+ ", rank=" + rank + ", changeSet=" + changeSetId //$NON-NLS-1$ //$NON-NLS-2$
				+ (changeSetStateId == null ? "" : ", state=" + changeSetStateId) //$NON-NLS-1$ //$NON-NLS-2$
				+ ", id=" + id + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
