package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * The query model of the timestamp extension entries of items: a key and a value.
 */
public interface BaseTimestampExtensionEntryQueryModel extends BaseHelperQueryModel {

	/**
	 * The model of one TimestampExtensionEntry.
	 */
	interface TimestampExtensionEntryQueryModel extends BaseTimestampExtensionEntryQueryModel, ISingleQueryModel {
	}

	/**
	 * The model of a collection of TimestampExtensionEntry.
	 */
	interface ManyTimestampExtensionEntryQueryModel extends BaseTimestampExtensionEntryQueryModel, IManyQueryModel, IStateExtensions {
	}

	IStringField key();

	IDateTimeField value();

	/**
	 * @return a predicate that holds where the entry with the given key has the given value
	 */
	IPredicate _eqKeyValue(Object aKey, Object aValue);

	/**
	 * @return a predicate that holds where the entry with the given key has a value other than the
	 *         given one
	 */
	IPredicate _notEqKeyValue(Object aKey, Object aValue);

	/**
	 * @return a predicate that holds where the entry with the given key has one of the values
	 */
	IPredicate _inValues(Object aKey, Object... values);

	/**
	 * @return a predicate that holds where the value of the entry with the given key matches the
	 *         pattern
	 */
	IPredicate _like(Object aKey, Object aPattern);

	/**
	 * @return a predicate that holds where the value of the entry with the given key matches the
	 *         pattern, in any case
	 */
	IPredicate _ignoreCaseLike(Object aKey, Object aPattern);
}
