package com.ibm.team.reports.rcp.ui.internal.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set difference between two sets.
 * 
 * Note that in the case of an element appearing twice
 * on both the removal and additions will also be included,
 * we ignore such element on the lists.
 * 
 * In format such set-differences will not appear in the additions
 * or removals sets (except as in intersection above)
 *
 */
public class SetDiff<T> {
	/**
	 * One shared instance over immutable empty sets; the raw type lets it serve every T.
	 */
	private static SetDiff emptyDiff = new SetDiff(Collections.emptySet(),Collections.emptySet());
	
	/**
	 * The getters return these sets directly. They may be the caller's own sets or immutable ones.
	 */
	private Set<T> removals;
	private Set<T> additions;
	
	/**
	 * You should use the factory static methods instead because
	 * their may be some type trickiness in this instantiation.
	 * @param removals
	 * @param additions
	 */
	private SetDiff(Set<T> removals,Set<T> additions)
	{
		this.additions = additions;
		this.removals = removals;
	}

	/**
	 * Retrieve a canonical diff for the empty set.
	 * @return The empty SetDiff diff
	 */
	public static <T> SetDiff<T> emptyDiff()
	{
		return emptyDiff;
	}
	
	/**
	 * Retrieve the combination of this set of diffs with the given diff.
	 * In other words, this method combines this diff with the given differences
	 * by the obvious heuristic compositions.
	 * @param toAdd the SetDiff to add to this one.
	 * @return The composite set diff containing the contents of this diff and the contents of the added diff.
	 */
	public SetDiff<T> add(SetDiff<T> toAdd)
	{
		// Results go into new sets, and neither operand is changed. An element that ends up on
		// both sides drops out of both. This adds {a} and removes {b}; toAdd adds {b} and removes
		// {c}; the result adds {a} and removes {c}.
		HashSet combinedAdditions = new HashSet();
		HashSet combinedRemovals = new HashSet();
		
		combinedAdditions.addAll(additions);
		combinedAdditions.addAll(toAdd.additions);
		
		combinedRemovals.addAll(removals);
		combinedRemovals.addAll(toAdd.removals);
		
		// Additions must be pruned before the removals are, since this uses the full combined
		// removals.
		combinedAdditions.removeAll(combinedRemovals);
		
		combinedRemovals.removeAll(toAdd.additions);
		combinedRemovals.removeAll(additions);
		
		return new SetDiff<T>(combinedRemovals,combinedAdditions); 
	}
	
	/**
	 * Create a set difference containing just an addition
	 * of a singleton.
	 * @param addition
	 * @return The singleton set diff.
	 */
	public static <T> SetDiff<T> createSingletonAddition(T addition)
	{
		return create(Collections.emptySet(),Collections.singleton(addition));
	}
	
	/**
	 * Create a set difference containing just a removal
	 * of a singleton.
	 * @param removal
	 * @return A singleton diff with the given element removed.
	 */
	public static <T> SetDiff<T> createSingletonRemoval(T removal)
	{
		return create(Collections.singleton(removal),Collections.emptySet());
	}
	
	/**
	 * Create an addition only set difference (no removals)
	 * @param <T>
	 * @param additions
	 * @return an addition only-diff.
	 */
	public static <T> SetDiff<T> createAddition(Collection<T> additions)
	{
		return create(Collections.emptySet(),additions);
	}
	
	/**
	 * Create a remove-only set difference (no additions)
	 * @param <T>
	 * @param removals
	 * @return a removal only set difference.
	 */
	public static <T> SetDiff<T> createRemoval(Collection<T> removals)
	{
		return create(removals,Collections.emptySet());
	}
	
	/**
	 * Create a set diff from a removal and addition set.
	 * @param <T>
	 * @param removals
	 * @param additions
	 * @return The set difference of the removals and additions
	 */
	public static <T> SetDiff<T> create(Collection<T> removals,Collection<T> additions)
	{
		return new SetDiff<T>(toSet(removals),toSet(additions));
	}
	
	private static <T>Set<T> toSet(Collection<T> input)
	{
		// A Set is kept as given, not copied, so later changes to it show through this diff.
		if (input instanceof Set)
		{
			return (Set<T>)(Set)input;
		} else
		{
			HashSet<T> result = new HashSet<T>(input);
			return result;
		}
	}
	
	/**
	 * Add removals, remove additions.
	 * @param toModify
	 */
	public void applyTo(Collection<T> toModify)
	{
		// Removals go first, so an element in both ends up present. On a List, removeAll drops
		// every occurrence and addAll appends.
		toModify.removeAll(removals);
		toModify.addAll(additions);
	}
	
	/**
	 * Compute the set diff needed to move a set from the old state to
	 * the new state.
	 * @param oldState
	 * @param newState
	 * @return A set diff between old and new states.
	 */
	public static <T> SetDiff<T> computeDiff(Collection<T> oldState,Collection<T> newState)
	{		
		Set<T> removals;
		if (oldState != null)
		{
			// Copied so removeAll below leaves the caller's collection untouched.
			removals = new HashSet<T>(oldState);
		} else
		{
			// A null old state makes every new element an addition, and a null new state makes
			// every old element a removal.
			removals = Collections.EMPTY_SET;
		}
		
		Set<T> additions;
		if (newState != null)
		{
			additions = new HashSet<T>(newState);
			
			// Elements still present in the new state are not removals
			removals.removeAll(additions);
		} else
		{
			additions = Collections.EMPTY_SET;
		}
		
		// Elements already present in the old state are not additions
		if (oldState != null)
		{
			// Old {1, 2} and new {2, 3} give removals {1} and additions {3}.
			for (Iterator i = oldState.iterator();i.hasNext();)
			{				
				additions.remove(i.next());				
			}
		}
		
		return new SetDiff(removals,additions);
	}
	
	/**
	 * Get the removal elements in this set diff.
	 * @return The removal
	 */
	public Set<T> getRemovals()
	{
		return removals;
	}
	
	public Set<T> getAdditions()
	{
		return additions;
	}
	
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((additions == null) ? 0 : additions.hashCode());
		result = prime * result + ((removals == null) ? 0 : removals.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SetDiff other = (SetDiff) obj;
		if (additions == null)
		{
			if (other.additions != null)
				return false;
		}
		else if (!additions.equals(other.additions))
			return false;
		if (removals == null)
		{
			if (other.removals != null)
				return false;
		}
		else if (!removals.equals(other.removals))
			return false;
		return true;
	}
	
	/**
	 * Determine if this set difference is empty (doesn't contain any removals
	 * or any additions)
	 * 
	 * @return True if the set is empty, false otherwise.
	 */
	public boolean isEmpty()
	{
		if (additions.isEmpty() && removals.isEmpty())
			return true;
		else return false;
	}
}
