/*
 * Accepts a change set when one of its changes starts from a given state, and rejects anything
 * that is not an IChangeSet. A change can have a collection of before states, and it matches if
 * any of them equals the wanted state. Equality and hash use that state alone, so filtered queries
 * work as cache keys.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;

public class ChangeSetHasBeforeStateFilter implements IFilter {
	
	private StateId beforeState;

	public ChangeSetHasBeforeStateFilter(StateId desiredState) {
		this.beforeState = desiredState;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ChangeSetHasBeforeStateFilter) {
			ChangeSetHasBeforeStateFilter other = (ChangeSetHasBeforeStateFilter) obj;
			return other.beforeState.equals(beforeState);
		}
		return super.equals(obj);
	}
	
	public int hashCode() {
		return beforeState.hashCode();
	}
	
	/**
	 * A change whose before states are A and B matches a filter for B, and the scan stops there.
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof IChangeSet) {
			IChangeSet changeSet = (IChangeSet) toTest;
			List changes = changeSet.changes();
			Iterator iter = changes.iterator();
			while (iter.hasNext()) {
				IChange next = (IChange) iter.next();
				Collection beforeStates = ChangeSetUtil.getBeforeStates(next);
				if (beforeStates.contains(beforeState)) {
					return true;
				}
				
			}
		}
		return false;
	}
	
}
