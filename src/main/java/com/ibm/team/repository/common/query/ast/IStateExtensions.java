package com.ibm.team.repository.common.query.ast;

/**
 * The extension entries (key and value pairs) of an item of one value type, as a query model.
 */
public interface IStateExtensions extends IManyQueryModel {

	/**
	 * @return a predicate that holds where an entry with the given key exists
	 */
	IPredicate _keyExists(String aKey);

	IPredicate _keyExists(IString aKey);

	/**
	 * @return a predicate that holds where the entry with the given key has no value
	 */
	IPredicate _isNullValue(String aKey);

	IPredicate _isNullValue(IString aKey);
}
