package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Decides whether two objects count as equal, for the collections that compare their elements
 * through a relation rather than through equals.
 */
public interface EqualityRelation {

	public boolean equals(Object anObj1, Object anObj2);
}
