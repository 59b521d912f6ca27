/*
 * Wraps one snapshot identifier as the input for a view of repository files, with value equality
 * so that two inputs over the same snapshot compare equal. The namespace and history-entry
 * constructors both pass into the snapshot constructor, so the snapshot field is the only state.
 */
package com.ibm.team.filesystem.ui.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;

public final class RepositoryFilesViewInput {
	private SnapshotId snapshot;

	public RepositoryFilesViewInput(ItemNamespace namespace) {
		this(NamespaceSetId.create(namespace));
	}
	
	public RepositoryFilesViewInput(SnapshotId snapshot) {
		super();
		this.snapshot = snapshot;
	}
	
	public RepositoryFilesViewInput(IHistoryEntry entry) {
		this(entry.getStaticNamespace());
	}

	public SnapshotId getSnapshot() {
		return snapshot;
	}
	
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// A null snapshot hashes to 31 * 1 + 0 = 31, and two null-snapshot inputs are also equal,
		// so the hash stays consistent with equals.
		result = PRIME * result + ((snapshot == null) ? 0 : snapshot.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// An exact class match is required; a subclass instance never equals this one, although
		// the class is final anyway.
		if (getClass() != obj.getClass()) return false;
		final RepositoryFilesViewInput other = (RepositoryFilesViewInput) obj;
		if (snapshot == null) {
			if (other.snapshot != null) return false;
		} else if (!snapshot.equals(other.snapshot)) return false;
		return true;
	}
}
