package com.ibm.team.repository.common.query.ast;

/**
 * A string valued element of a query: a field, an argument, a literal or a function of these.
 */
public interface IString extends ISelectionElement {

	IPredicate _eq(String aValue);

	IPredicate _eq(IString aValue);

	IPredicate _notEq(String aValue);

	IPredicate _notEq(IString aValue);

	IPredicate _gt(String aValue);

	IPredicate _gt(IString aValue);

	IPredicate _gtOrEq(String aValue);

	IPredicate _gtOrEq(IString aValue);

	IPredicate _lt(String aValue);

	IPredicate _lt(IString aValue);

	IPredicate _ltOrEq(String aValue);

	IPredicate _ltOrEq(IString aValue);

	IPredicate _like(String aPattern);

	IPredicate _like(IString aPattern);

	IPredicate _like(String aPattern, char anEscape);

	IPredicate _like(IString aPattern, char anEscape);

	IPredicate _ignoreCaseLike(String aPattern);

	IPredicate _ignoreCaseLike(IString aPattern);

	IPredicate _ignoreCaseLike(String aPattern, char anEscape);

	IPredicate _ignoreCaseLike(IString aPattern, char anEscape);

	IPredicate _in(String[] values);

	IPredicate _in(IString[] values);

	IPredicate _inLargeList(IInListValueSource<String> values);

	IString _upper();

	IString _lower();

	/**
	 * @param start the first character, counted from 1
	 * @param length the number of characters
	 */
	IString _substring(int start, int length);

	IString _substring(INumeric start, INumeric length);

	INumeric _length();
}
