package com.ibm.team.repository.common.query.ast;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A date and time element of a query: a field, an argument or a literal.
 */
public interface IDateTime extends ISelectionElement {

	IPredicate _eq(Date aValue);

	IPredicate _eq(IDateTime aValue);

	IPredicate _notEq(Date aValue);

	IPredicate _notEq(IDateTime aValue);

	IPredicate _gt(Date aValue);

	IPredicate _gt(IDateTime aValue);

	IPredicate _gtOrEq(Date aValue);

	IPredicate _gtOrEq(IDateTime aValue);

	IPredicate _lt(Date aValue);

	IPredicate _lt(IDateTime aValue);

	IPredicate _ltOrEq(Date aValue);

	IPredicate _ltOrEq(IDateTime aValue);

	IPredicate _in(Timestamp[] values);

	IPredicate _in(IDateTime[] values);
}
