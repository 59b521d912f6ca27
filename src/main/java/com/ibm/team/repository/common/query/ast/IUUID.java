package com.ibm.team.repository.common.query.ast;

import com.ibm.team.repository.common.UUID;

/**
 * A UUID element of a query: a field, an argument or a literal.
 */
public interface IUUID extends ISelectionElement {

	IPredicate _eq(UUID aValue);

	IPredicate _eq(IUUID aValue);

	IPredicate _notEq(UUID aValue);

	IPredicate _notEq(IUUID aValue);

	IPredicate _in(UUID[] values);

	IPredicate _in(IUUID[] values);

	IPredicate _inLargeList(IInListValueSource<UUID> values);
}
