package com.ibm.team.repository.common.internal.queryast;

/**
 * A predicate that tests one element; it may be negated in place.
 */
public abstract class SimplePredicate extends Predicate {

	protected SimplePredicate() {
		super();
	}

	public boolean isNot() {
		return getBoolean("not"); //$NON-NLS-1$
	}
}
