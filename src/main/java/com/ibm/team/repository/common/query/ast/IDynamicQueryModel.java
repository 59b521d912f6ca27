package com.ibm.team.repository.common.query.ast;

import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A query model whose fields and references are looked up by name.
 */
public interface IDynamicQueryModel extends IQueryModel {

	/**
	 * @return the field of the given name, or null if the model has none
	 */
	IField getField(String name);

	/**
	 * @return the reference of the given name
	 * @throws com.ibm.team.repository.common.query.QueryException if the model has no reference
	 *         of the name
	 */
	IDynamicQueryModel getReference(String name);

	/**
	 * @return the names of the fields of this model (String)
	 */
	List getAllFields();

	/**
	 * @return the names of the references of this model (String)
	 */
	List getAllReferences();

	/**
	 * @return the item type this model queries, or null for helpers
	 */
	IItemType getItemType();

	/**
	 * The tests of a model of extension entries; see {@link IStateExtensions}.
	 * 
	 * @return a predicate that holds where the entry with the given key has the given value
	 */
	IPredicate _eqKeyValue(Object aKey, Object aValue);

	/**
	 * @return a predicate that holds where the entry with the given key has another value
	 */
	IPredicate _notEqKeyValue(Object aKey, Object aValue);

	/**
	 * @return a predicate that holds where the entry with the given key has one of the values
	 */
	IPredicate _inValues(Object aKey, Object... values);

	/**
	 * @return a predicate that holds where the entry with the given key has no value
	 */
	IPredicate _isNullValue(String aKey);

	IPredicate _isNullValue(IString aKey);
}
