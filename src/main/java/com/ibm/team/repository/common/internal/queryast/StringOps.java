/*
 * Gives any string-valued query element its comparison, pattern, membership and function methods
 * as default methods. An implementer supplies only toFilterElement(). Every default method passes
 * that element as the first operand to the shared QueryastFactory.eINSTANCE and returns the node
 * the factory builds. Plain Java arguments are wrapped by createFilterElement. The overloads
 * taking IString accept other query elements, so one string column can be compared with another
 * column or with an input argument.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.INumeric;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;

/**
 * The string operations of a query element, built as predicates and functions of the query's syntax tree.
 */
public interface StringOps extends IString, IFilterElementSource {

	/**
	 * @return the element of the query that this value stands for
	 */
	FilterElement toFilterElement();

	/**
	 * Builds an EQUALS comparison with this element on the left and the wrapped value on the
	 * right. The comparison methods that follow differ only in the ComparisonOp they pass and keep
	 * this element on the left, so _lt("m") reads as this < "m".
	 */
	default IPredicate _eq(String aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _eq(IString aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(String aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(IString aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gt(String aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gt(IString aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gtOrEq(String aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gtOrEq(IString aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _lt(String aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _lt(IString aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _ltOrEq(String aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _ltOrEq(IString aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * With no escape argument, the Like node gets null in the escape slot. The last argument,
	 * false, marks the match as case-sensitive.
	 */
	default IPredicate _like(String aPattern) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), null, false);
	}

	/**
	 * The escape character is turned into a one-character string and wrapped as its own filter
	 * element, so _like("50!%", '!') passes "!" as the third operand.
	 */
	default IPredicate _like(String aPattern, char anEscape) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), QueryastFactory.eINSTANCE.createFilterElement(String.valueOf(anEscape)), false);
	}

	default IPredicate _like(IString aPattern) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), null, false);
	}

	default IPredicate _like(IString aPattern, char anEscape) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), QueryastFactory.eINSTANCE.createFilterElement(String.valueOf(anEscape)), false);
	}

	/**
	 * Same as _like, but true is passed as the last argument to createLike, which marks the match
	 * as ignoring case.
	 */
	default IPredicate _ignoreCaseLike(String aPattern) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), null, true);
	}

	default IPredicate _ignoreCaseLike(String aPattern, char anEscape) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), QueryastFactory.eINSTANCE.createFilterElement(String.valueOf(anEscape)), true);
	}

	default IPredicate _ignoreCaseLike(IString aPattern) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), null, true);
	}

	default IPredicate _ignoreCaseLike(IString aPattern, char anEscape) {
		return QueryastFactory.eINSTANCE.createLike(toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aPattern), QueryastFactory.eINSTANCE.createFilterElement(String.valueOf(anEscape)), true);
	}

	/**
	 * The array is handed to createInList as it is. The IString overload lets the list hold query
	 * elements, such as input arguments, in place of constants.
	 */
	default IPredicate _in(String[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	default IPredicate _in(IString[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	/**
	 * For values given through an IInListValueSource instead of an array; this is built by
	 * createLargeInList rather than createInList.
	 */
	default IPredicate _inLargeList(IInListValueSource<String> values) {
		return QueryastFactory.eINSTANCE.createLargeInList(toFilterElement(), values);
	}

	/**
	 * Returns an IString, so a function result can be passed wherever a string operand is taken,
	 * as in field._eq(other._upper()).
	 */
	default IString _upper() {
		return QueryastFactory.eINSTANCE.createStringScalarFunction(ScalarFunctionType.UPPER_LITERAL, toFilterElement());
	}

	default IString _lower() {
		return QueryastFactory.eINSTANCE.createStringScalarFunction(ScalarFunctionType.LOWER_LITERAL, toFilterElement());
	}

	/**
	 * The int start and length are boxed to Integer and wrapped as filter elements, so
	 * _substring(1, 3) gives SUBSTRING three operands in order: this element, 1 and 3.
	 */
	default IString _substring(int start, int length) {
		return QueryastFactory.eINSTANCE.createStringScalarFunction(ScalarFunctionType.SUBSTRING_LITERAL, toFilterElement(),
				QueryastFactory.eINSTANCE.createFilterElement(Integer.valueOf(start)), QueryastFactory.eINSTANCE.createFilterElement(Integer.valueOf(length)));
	}

	/**
	 * Takes the same three operands, but start and length may be numeric query elements, such as
	 * the result of _length().
	 */
	default IString _substring(INumeric start, INumeric length) {
		return QueryastFactory.eINSTANCE.createStringScalarFunction(ScalarFunctionType.SUBSTRING_LITERAL, toFilterElement(),
				QueryastFactory.eINSTANCE.createFilterElement(start), QueryastFactory.eINSTANCE.createFilterElement(length));
	}

	/**
	 * LENGTH is built by createNumericScalarFunction and returns INumeric, not IString, so its
	 * result can be passed where numbers are taken, such as _substring(INumeric, INumeric).
	 */
	default INumeric _length() {
		return QueryastFactory.eINSTANCE.createNumericScalarFunction(ScalarFunctionType.LENGTH_LITERAL, toFilterElement());
	}
}
