package com.ibm.team.repository.rcp.common.collection;

/**
 * Predicate used by CollectionUtil.contains, findFirst and filter.
 */
public interface IFilter<T> {
	/*
	 * True if the specified item is to be included
	 */
	boolean select(T element);
}
