package com.ibm.team.repository.rcp.common.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Represents a change to a set-delta, or the delta between two sets.
 * Supports addition of delta-sets, as well as application to
 * a given set to be modified.
 * 
 * Delta application always removes first, then adds.
 * 
 *
 * @param <T>
 */
public class SetDiff<T> {

	/**
	 * A single shared instance; its sets are immutable.
	 */
	private static SetDiff emptyDiff = new SetDiff(Collections.EMPTY_SET, Collections.EMPTY_SET);
	
	
	private Set<T> removals;
	private Set<T> additions;
	
	private SetDiff(Set<T> removals, Set<T> additions) {
		this.additions = additions;
		this.removals = removals;
	}
	
	public static <T> SetDiff<T> emptyDiff() {
		return (SetDiff<T>) emptyDiff;
	}

	/**
	 * An element that is both added and removed across the two diffs ends up in neither set. For
	 * example, adding {x} combined with removing {x} gives an empty diff.
	 */
	public SetDiff<T> add(SetDiff<T> toAdd) {
		
		HashSet<T> combinedAdditions = new HashSet<T>();
		HashSet<T> combinedRemovals = new HashSet<T>();
		
		combinedAdditions.addAll(additions);
		combinedAdditions.addAll(toAdd.additions);
		combinedRemovals.addAll(removals);
		combinedRemovals.addAll(toAdd.removals);
		
		combinedAdditions.removeAll(combinedRemovals);
		combinedRemovals.removeAll(toAdd.additions);
		combinedRemovals.removeAll(additions);
		
		return new SetDiff<T>(combinedRemovals, combinedAdditions);
	}
	
	public static <T> SetDiff<T> createSingletonAddition(T addition) {
		return SetDiff.<T>create(Collections.EMPTY_SET, Collections.singleton(addition));
	}
	
	public static <T> SetDiff<T> createSingletonRemoval(T removal) {
		return SetDiff.<T>create(Collections.singleton(removal), Collections.EMPTY_SET);
	}
	
	public static <T> SetDiff<T> createAddition(Collection<T> additions) {
		return SetDiff.<T>create(Collections.EMPTY_SET, additions);
	}
	
	public static <T> SetDiff<T> createRemoval(Collection<T> removals) {
		return SetDiff.<T>create(removals, Collections.EMPTY_SET);
	}
	
	public static <T> SetDiff<T> create(Collection<T> removals, Collection<T> additions) {
		// Set arguments are used as they are, not copied, so later changes to them show through.
		return new SetDiff(toSet(removals), toSet(additions));
	}
	
	private static <T> Set<T> toSet(Collection<T> input) {
		if (input instanceof Set) {
			return (Set)input;
		} else {
			HashSet<T> result = new HashSet<T>(input);
			return result;
		}
	}

	/**
	 * Applies the Diff toModify, removals first, then additions
	 * @param toModify
	 */
	public void applyTo(Collection<T> toModify) {
		// Removals run first, so an element in both sets ends up present.
		toModify.removeAll(removals);
		toModify.addAll(additions);
	}
	
	/**
	 * Null is accepted to indicate the empty set
	 * @param oldState
	 * @param newState
	 * @return a SetDiff that represents the changes needed to go from oldState to newState
	 */
	public static <T> SetDiff<T> computeDiff(Collection<T> oldState, Collection<T> newState) {
		Set<T> removals;
		if (oldState != null) {
			removals = new HashSet<T>(oldState);
		} else {
			// The empty set is never actually modified here, so the unchecked cast is safe
			removals = (Set<T>) Collections.EMPTY_SET;
		}
		// Elements still present in the new state are not removals
		Set<T> additions;
		if (newState != null) {
			additions = new HashSet<T>(newState);
			// Removals become oldState minus newState.
			removals.removeAll(additions);
		} else {
			// See above for justification
			additions = (Set<T>) Collections.EMPTY_SET;
		}
		
		// Elements already present in the old state are not additions
		if (oldState != null) {
			for (Iterator<T> i = oldState.iterator();i.hasNext();) {
				// Additions become newState minus oldState. For example, old {a,b} and new {b,c}
				// give removals {a} and additions {c}.
				additions.remove(i.next());
			}
		}
		
		return new SetDiff<T>(removals, additions);
	}
	
	/**
	 * Returns the internal set, which may be immutable.
	 */
	public Set<T> getRemovals() {
		return removals;
	}
	
	public Set<T> getAdditions() {
		return additions;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((additions == null) ? 0 : additions.hashCode());
		result = prime * result
				+ ((removals == null) ? 0 : removals.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		@SuppressWarnings("unchecked")
		final SetDiff other = (SetDiff) obj;
		if (additions == null) {
			if (other.additions != null)
				return false;
		} else if (!additions.equals(other.additions))
			return false;
		if (removals == null) {
			if (other.removals != null)
				return false;
		} else if (!removals.equals(other.removals))
			return false;
		return true;
	}

	public boolean isEmpty() {
		if (this.additions.isEmpty() && this.removals.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
}
