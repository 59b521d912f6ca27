/*
 * Numeric query elements compare against a long, a boxed Number or another numeric element, and
 * each comparison returns a predicate to combine with _and, _or and _not.
 */
package com.ibm.team.repository.common.query.ast;

/**
 * A numeric element of a query: a field, an argument, a literal or a function of these.
 */
public interface INumeric extends ISelectionElement {

	IPredicate _eq(long aValue);

	IPredicate _eq(Number aValue);

	IPredicate _eq(INumeric aValue);

	IPredicate _notEq(long aValue);

	IPredicate _notEq(Number aValue);

	IPredicate _notEq(INumeric aValue);

	IPredicate _gt(long aValue);

	IPredicate _gt(Number aValue);

	IPredicate _gt(INumeric aValue);

	IPredicate _gtOrEq(long aValue);

	IPredicate _gtOrEq(Number aValue);

	IPredicate _gtOrEq(INumeric aValue);

	IPredicate _lt(long aValue);

	IPredicate _lt(Number aValue);

	IPredicate _lt(INumeric aValue);

	IPredicate _ltOrEq(long aValue);

	IPredicate _ltOrEq(Number aValue);

	IPredicate _ltOrEq(INumeric aValue);

	IPredicate _in(Number[] values);

	IPredicate _in(INumeric[] values);

	/**
	 * Values come from a source read once, in order, when the query runs, not from an array.
	 */
	IPredicate _inLargeList(IInListValueSource<? extends Number> values);
}
