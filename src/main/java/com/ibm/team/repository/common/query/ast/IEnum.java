package com.ibm.team.repository.common.query.ast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * An enumeration element of a query: a field, an argument or a literal.
 */
public interface IEnum extends ISelectionElement {

	IPredicate _eq(Enumerator aValue);

	IPredicate _eq(IEnum aValue);

	/**
	 * @param aValue the int value of the enumerator
	 */
	IPredicate _eq(int aValue);

	IPredicate _notEq(Enumerator aValue);

	IPredicate _notEq(IEnum aValue);

	IPredicate _in(Enumerator[] values);

	IPredicate _in(IEnum[] values);
}
