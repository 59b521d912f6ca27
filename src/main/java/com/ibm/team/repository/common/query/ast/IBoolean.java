package com.ibm.team.repository.common.query.ast;

/**
 * A boolean element of a query: a field, an argument or a literal.
 */
public interface IBoolean extends ISelectionElement {

	IPredicate _eq(boolean aValue);

	IPredicate _eq(Boolean aValue);

	IPredicate _eq(IBoolean aValue);

	IPredicate _notEq(boolean aValue);

	IPredicate _notEq(IBoolean aValue);

	IPredicate _isTrue();

	IPredicate _isFalse();
}
