/*
 * Builds numeric comparisons and in-list tests of a query element through the factory's singleton,
 * always with the element from toFilterElement as the left side. Each comparison comes in three
 * overloads. The long overload boxes its value with Long.valueOf, the Number overload takes any
 * boxed number, and the INumeric overload takes another numeric element. Every call returns a new
 * predicate, which can be combined further with _and, _or and _not.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.INumeric;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * The numeric operations of a query element, built as predicates of the query's syntax tree.
 */
public interface NumericOps extends INumeric, IFilterElementSource {

	/**
	 * @return the element of the query that this value stands for
	 */
	FilterElement toFilterElement();

	/**
	 * The primitive value is boxed so that the factory's Number overload makes the right side. For
	 * example, x._eq(5) yields the comparison x = 5.
	 */
	default IPredicate _eq(long aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Long.valueOf(aValue)));
	}

	/**
	 * Takes any Number, such as an Integer or a BigDecimal. The kind of element built for it is
	 * left to the factory.
	 */
	default IPredicate _eq(Number aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * Compares against another numeric element instead of a constant, for example a
	 * NumericInputArg bound when the query runs or a NumericScalarFunction.
	 */
	default IPredicate _eq(INumeric aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(long aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Long.valueOf(aValue)));
	}

	default IPredicate _notEq(Number aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(INumeric aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * Operand order matters for the ordering tests because this element is always the left side.
	 * So x._gt(10) holds when x exceeds 10, not when 10 exceeds x.
	 */
	default IPredicate _gt(long aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Long.valueOf(aValue)));
	}

	default IPredicate _gt(Number aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gt(INumeric aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * The inclusive form of _gt: x._gtOrEq(10) also holds when x is exactly 10.
	 */
	default IPredicate _gtOrEq(long aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Long.valueOf(aValue)));
	}

	default IPredicate _gtOrEq(Number aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gtOrEq(INumeric aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * The _lt and _ltOrEq methods mirror _gt and _gtOrEq, with this element still on the left. For
	 * example, x._lt(0) holds for negative x.
	 */
	default IPredicate _lt(long aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Long.valueOf(aValue)));
	}

	default IPredicate _lt(Number aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _lt(INumeric aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _ltOrEq(long aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Long.valueOf(aValue)));
	}

	default IPredicate _ltOrEq(Number aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _ltOrEq(INumeric aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * Hands the whole array to the factory, which builds one in-list test over this element. This
	 * suits sets of values that are known when the query is built.
	 */
	default IPredicate _in(Number[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	default IPredicate _in(INumeric[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	/**
	 * Passes a value source instead of an array, and the factory's large-list builder makes the
	 * node from it. QueryJavaString prints a list that has such a source as "...".
	 */
	default IPredicate _inLargeList(IInListValueSource<? extends Number> values) {
		return QueryastFactory.eINSTANCE.createLargeInList(toFilterElement(), values);
	}
}
