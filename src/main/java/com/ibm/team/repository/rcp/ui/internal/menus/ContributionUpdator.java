/*
 * Runnable that asks a JFace contribution manager to refresh itself without forcing, so only items
 * that are marked dirty get rebuilt.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import org.eclipse.jface.action.IContributionManager;

public class ContributionUpdator implements Runnable {
		    		    	
	private final IContributionManager toUpdate;
	
	public ContributionUpdator(IContributionManager toUpdate) {
		this.toUpdate = toUpdate;
	}
	
	public void run() {
		toUpdate.update(false);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((toUpdate == null) ? 0 : toUpdate.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Equality and hash depend only on the manager, so two updators for the same manager are
		// interchangeable as map keys or set members.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final ContributionUpdator other = (ContributionUpdator) obj;
		if (toUpdate == null) {
			if (other.toUpdate != null)
				return false;
		} else if (!toUpdate.equals(other.toUpdate))
			return false;
		return true;
	}

	
	
}
