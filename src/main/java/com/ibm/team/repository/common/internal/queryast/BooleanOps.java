/*
 * Default methods that turn a Boolean query value into comparison predicates. Each one asks the
 * query factory for a basic comparison, with this value's filter element as the left side and the
 * argument, wrapped as a filter element, as the right side. Implementers supply only
 * toFilterElement.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IBoolean;
import com.ibm.team.repository.common.query.ast.IPredicate;

/**
 * The boolean operations of a query element, built as predicates of the query's syntax tree.
 */
public interface BooleanOps extends IBoolean, IFilterElementSource {

	/**
	 * @return the element of the query that this value stands for
	 */
	FilterElement toFilterElement();

	default IPredicate _eq(boolean aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Boolean.valueOf(aValue)));
	}

	default IPredicate _eq(Boolean aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _eq(IBoolean aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * A Boolean object argument reaches this method by unboxing, because there is no Boolean
	 * overload of _notEq.
	 */
	default IPredicate _notEq(boolean aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(Boolean.valueOf(aValue)));
	}

	default IPredicate _notEq(IBoolean aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * Delegates to _eq(true), so the result is an explicit equality test rather than a bare use of
	 * the value.
	 */
	default IPredicate _isTrue() {
		return _eq(true);
	}

	default IPredicate _isFalse() {
		return _eq(false);
	}
}
