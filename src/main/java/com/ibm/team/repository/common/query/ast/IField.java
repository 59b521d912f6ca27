package com.ibm.team.repository.common.query.ast;

/**
 * A field (attribute) of a query model.
 */
public interface IField extends ISelectionElement {

	/**
	 * @return a predicate that holds where the field has no value
	 */
	IPredicate _isNull();
}
