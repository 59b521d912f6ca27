package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Orders objects for sorting: whether the first may come before the second.
 */
public interface OrderRelation {

	public boolean precedes(Object a, Object b);
}
