/*
 * Adds the owning workspace to a snapshot wrapper, so the same snapshot shown under two workspaces
 * gives two unequal wrappers with different owner-based hashes.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;

public class SnapshotWrapper extends RawSnapshotWrapper {
		
	/**
	 * May be null; a null owner only equals another null owner and adds 0 to the hash.
	 */
	private IWorkspace snapshotOwner;
	
	 /**
 * @param snapshotOwner 
	 * @param snapshot
	 */
	public SnapshotWrapper(IWorkspace snapshotOwner, IBaselineSet snapshot) {
		super(snapshot);
		this.snapshotOwner = snapshotOwner;
	}
	
	/**
	 * Return the workspace that owns this snapshot
	 * @return the workspace that owns this snapshot
	 */
	public IWorkspace getWorkspace() {
		return snapshotOwner;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((snapshotOwner == null) ? 0 : snapshotOwner.getItemId().hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// The exact class match comes after the superclass check, so an instance of any subclass
		// never equals a plain SnapshotWrapper.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		SnapshotWrapper other = (SnapshotWrapper) obj;
		if (snapshotOwner == null) {
			if (other.snapshotOwner != null) {
				return false;
			}
		} else if (!snapshotOwner.sameItemId(other.snapshotOwner)) {
			return false;
		}
		return true;
	}

}
