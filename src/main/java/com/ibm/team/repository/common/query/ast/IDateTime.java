package com.ibm.team.repository.common.query.ast;

import java.sql.Timestamp;

/**
 * A date and time element of a query: a field, an argument or a literal.
 */
public interface IDateTime extends ISelectionElement {

	IPredicate _eq(Timestamp aValue);

	IPredicate _eq(IDateTime aValue);

	IPredicate _notEq(Timestamp aValue);

	IPredicate _notEq(IDateTime aValue);

	IPredicate _gt(Timestamp aValue);

	IPredicate _gt(IDateTime aValue);

	IPredicate _gtOrEq(Timestamp aValue);

	IPredicate _gtOrEq(IDateTime aValue);

	IPredicate _lt(Timestamp aValue);

	IPredicate _lt(IDateTime aValue);

	IPredicate _ltOrEq(Timestamp aValue);

	IPredicate _ltOrEq(IDateTime aValue);

	IPredicate _in(Timestamp[] values);

	IPredicate _in(IDateTime[] values);
}
