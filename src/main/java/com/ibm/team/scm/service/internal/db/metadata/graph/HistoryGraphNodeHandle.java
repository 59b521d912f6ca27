package com.ibm.team.scm.service.internal.db.metadata.graph;

/**
 * Names a history graph node by its hash alone, apart from its stored values: a key for what an
 * operation still waits on. Two handles are equal when their hashes are.
 */
public final class HistoryGraphNodeHandle {

	private final String hashIdentifier;

	private HistoryGraphNodeHandle(String hashIdentifier) {
		if (hashIdentifier == null) {
			throw new IllegalArgumentException("null hash"); //$NON-NLS-1$
		}
		this.hashIdentifier = hashIdentifier;
	}

	/**
	 * @param hashIdentifier the hash of a node
	 * @return a handle naming the node of that hash
	 */
	public static HistoryGraphNodeHandle create(String hashIdentifier) {
		return new HistoryGraphNodeHandle(hashIdentifier);
	}

	public String getHashIdentifier() {
		return hashIdentifier;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HistoryGraphNodeHandle
				&& hashIdentifier.equals(((HistoryGraphNodeHandle) obj).hashIdentifier);
	}

	@Override
	public int hashCode() {
		return hashIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return "HistoryGraphNodeHandle[" + hashIdentifier + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
