package com.ibm.team.repository.common.query.ast;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A query model of items: the root of an item query, or a reference from one item to others.
 */
public interface IItemQueryModel extends IQueryModel, ISelectionElement {

	IPredicate _eq(IItemHandle aHandle);

	IPredicate _eq(IItemHandleInputArg anArg);

	IPredicate _eq(IItemQueryModel aModel);

	IPredicate _notEq(IItemHandle aHandle);

	IPredicate _notEq(IItemHandleInputArg anArg);

	IPredicate _in(IItemHandle[] handles);

	IPredicate _in(IItemHandleInputArg[] args);

	/**
	 * @return a predicate that holds where the reference is not set
	 */
	IPredicate _isNull();

	/**
	 * @return a predicate that holds where the item is of the given type or one of its subtypes
	 */
	IPredicate _isTypeOf(IItemType aType);

	IPredicate _isTypeOf(IItemTypeInputArg aType);

	/**
	 * @return a predicate that holds where the referenced item no longer exists
	 */
	IPredicate _isMissing();

	/**
	 * @return the item type of the referenced item, as an element to select
	 */
	ISelectionElement _itemType();

	/**
	 * @return the given model of a subtype, reached through this reference, so that the fields
	 *         of the subtype can be used
	 */
	IItemQueryModel _target(IItemQueryModel aTargetModel);

	/**
	 * @return a predicate that holds where an item of the other model exists whose element
	 *         <code>otherElement</code> equals this model's <code>element</code> and that meets
	 *         the given predicate
	 */
	IPredicate _exists(IItemQueryModel anOtherModel, ISelectionElement element, ISelectionElement otherElement, IPredicate aPredicate);

	/**
	 * @return a predicate that holds where the item is in the configuration given by the argument
	 */
	IPredicate _inConfiguration(IItemHandleInputArg aConfiguration);
}
