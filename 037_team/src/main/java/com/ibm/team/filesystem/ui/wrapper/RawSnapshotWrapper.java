/*
 * Wraps a baseline set together with the repository derived from it. It adapts to IBaselineSet and
 * orders snapshots newest first. Equality and hashing add the set and the repository to whatever
 * the superclass compares.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.common.IBaselineSet;

/**
 * A wrapper for baseline sets.
 */
public class RawSnapshotWrapper extends AbstractWrapper {
	private IBaselineSet bset;
	private ITeamRepository repository;

	public RawSnapshotWrapper(IBaselineSet baselineSet) {
		super(baselineSet);
		bset = baselineSet;
		repository = ClientRepositoryUtil.getRepository(baselineSet);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public int compareTo(Object o) {
		if (o instanceof RawSnapshotWrapper) {
			RawSnapshotWrapper other = (RawSnapshotWrapper)o;
			// Negating the date comparison reverses the order, so a set created later sorts before
			// an earlier one. Any object that is not a RawSnapshotWrapper compares as 0.
			return -NullUtil.compare(bset.getCreationDate(), other.bset.getCreationDate());
		}
		
		return 0;
	}

	@Override
	public ITeamRepository getRepository() {
		return repository;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public Object getAdapter(Class adapter) {
		// Adapting to IBaselineSet returns the wrapped set directly; any other type falls back to
		// the superclass.
		if (adapter == IBaselineSet.class)
			return bset;
		return super.getAdapter(adapter);
	}

	public IBaselineSet getSnapshot() {
		return bset;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Null fields hash as 0, matching the null handling in equals.
		result = prime * result + ((bset == null) ? 0 : bset.hashCode());
		result = prime * result + ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Comparing exact classes means a subclass instance never equals a RawSnapshotWrapper,
		// even when it wraps the same set.
		if (getClass() != obj.getClass())
			return false;
		RawSnapshotWrapper other = (RawSnapshotWrapper) obj;
		if (bset == null) {
			if (other.bset != null)
				return false;
		} else if (!bset.equals(other.bset))
			return false;
		if (repository == null) {
			if (other.repository != null)
				return false;
		} else if (!repository.equals(other.repository))
			return false;
		return true;
	}
}
