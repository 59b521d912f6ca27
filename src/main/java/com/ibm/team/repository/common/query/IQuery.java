package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.query.ast.IBooleanInputArg;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IEnumInputArg;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;

/**
 * A query of the repository, built from a query model: its filter, its ordering and its
 * parameters. The parameters are numbered in the order they are made, from 1, and take their
 * values, in that order, when the query runs.
 */
public interface IQuery {

	/**
	 * Sets the condition the results must meet.
	 * 
	 * @return this query
	 */
	IQuery filter(IPredicate aPredicate);

	/**
	 * @return the condition of this query, or null if it has none
	 */
	IPredicate getFilter();

	/**
	 * Orders the results by the field, smallest first, after the orderings given before.
	 * 
	 * @return this query
	 */
	IQuery orderByAsc(IField aField);

	/**
	 * Orders the results by the field, largest first, after the orderings given before.
	 * 
	 * @return this query
	 */
	IQuery orderByDsc(IField aField);

	/**
	 * Orders the results by the value of the extension entry with the given key, smallest first.
	 * 
	 * @return this query
	 */
	IQuery orderByAsc(IStateExtensions anExtensions, String aKey);

	/**
	 * Orders the results by the value of the extension entry with the given key, largest first.
	 * 
	 * @return this query
	 */
	IQuery orderByDsc(IStateExtensions anExtensions, String aKey);

	/**
	 * Orders the results by the string field, smallest first, in the order of the user's locale.
	 * 
	 * @return this query
	 */
	IQuery orderByAscUsingLocale(IStringField aField);

	/**
	 * Orders the results by the string field, largest first, in the order of the user's locale.
	 * 
	 * @return this query
	 */
	IQuery orderByDscUsingLocale(IStringField aField);

	/**
	 * @return a predicate that holds where all the given ones hold
	 */
	IPredicate and(IPredicate... predicates);

	/**
	 * @return a predicate that holds where one of the given ones holds
	 */
	IPredicate or(IPredicate... predicates);

	/**
	 * @return a predicate that holds where the given one does not
	 */
	IPredicate not(IPredicate aPredicate);

	/**
	 * Sets the longest time, in seconds, the query may run; 0 for no limit.
	 */
	void setMaxQueryTime(int seconds);

	int getMaxQueryTime();

	/**
	 * Leaves out repeated results.
	 * 
	 * @return this query
	 */
	IQuery distinct();

	boolean isDistinct();

	/**
	 * Sets the greatest number of results the query returns; 0 or less for no limit.
	 * 
	 * @return this query
	 */
	IQuery setResultLimit(int aLimit);

	int getResultLimit();

	/**
	 * Has a query of configuration aware items look at every stream, not only the current
	 * configuration.
	 */
	void setQueryAgainstAllStreams(boolean value);

	boolean getQueryAgainstAllStreams();

	/**
	 * Has a query of configuration aware items look at every stream and baseline.
	 */
	void setQueryAgainstAllStreamsAndBaselines(boolean value);

	boolean getQueryAgainstAllStreamsAndBaselines();

	IStringInputArg newStringArg();

	IUUIDInputArg newUUIDArg();

	IItemHandleInputArg newItemHandleArg();

	IDateTimeInputArg newDateTimeArg();

	INumericInputArg newIntegerArg();

	INumericInputArg newLongArg();

	INumericInputArg newBigDecimalArg();

	IBooleanInputArg newBooleanArg();

	IEnumInputArg newEnumArg();

	IItemTypeInputArg newItemTypeArg();
}
