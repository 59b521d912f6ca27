/*
 * Accepts a change set when at least one of its changes has a given after state, and rejects
 * anything that is not an IChangeSet. Equality and hash depend on that state alone, so
 * FilteredQuery instances built with equal filters compare equal as cache keys.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;

public class ChangeSetHasAfterStateFilter implements IFilter {
	
	private StateId afterState;
	
	public ChangeSetHasAfterStateFilter(StateId desiredState) {
		this.afterState = desiredState;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ChangeSetHasAfterStateFilter) {
			ChangeSetHasAfterStateFilter other = (ChangeSetHasAfterStateFilter) obj;
			return other.afterState.equals(afterState);
		}
		return super.equals(obj);
	}
	
	public int hashCode() {
		return afterState.hashCode();
	}
	
	/**
	 * Returns on the first matching change. A change set with no changes yields false.
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof IChangeSet) {
			IChangeSet changeSet = (IChangeSet) toTest;
			List changes = changeSet.changes();
			Iterator iter = changes.iterator();
			while (iter.hasNext()) {
				IChange next = (IChange) iter.next();
				StateId afterState = ChangeSetUtil.getAfterState(next);
				if (afterState.equals(this.afterState)) {
					return true;
				}
				
			}
		}
		return false;
	}
	
}
