package com.ibm.team.repository.common.query.ast;

/**
 * A condition of a query. Predicates combine into new predicates; none of them is changed.
 */
public interface IPredicate {

	/**
	 * @return a predicate that holds where this one and the given one both hold
	 */
	IPredicate _and(IPredicate aPredicate);

	/**
	 * @return a predicate that holds where this one or the given one holds
	 */
	IPredicate _or(IPredicate aPredicate);

	/**
	 * @return a predicate that holds where this one does not
	 */
	IPredicate _not();
}
