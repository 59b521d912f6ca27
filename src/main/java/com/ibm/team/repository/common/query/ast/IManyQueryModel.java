package com.ibm.team.repository.common.query.ast;

/**
 * A query model that stands for a collection: a to-many reference.
 */
public interface IManyQueryModel extends IQueryModel {

	/**
	 * @return a predicate that holds where the collection has no elements
	 */
	IPredicate _isEmpty();
}
