/*
 * Gives any UUID-valued query element equality, inequality and membership tests as default
 * methods. An implementer supplies only toFilterElement(), and every method passes it as the left
 * operand to the shared QueryastFactory.eINSTANCE. No ordering comparisons or functions are
 * offered here.
 */
package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUID;

/**
 * The UUID operations of a query element, built as predicates of the query's syntax tree.
 */
public interface UUIDOps extends IUUID, IFilterElementSource {

	/**
	 * @return the element of the query that this value stands for
	 */
	FilterElement toFilterElement();

	/**
	 * The UUID is wrapped by createFilterElement. The IUUID overload compares with another query
	 * element, such as an input argument, instead of a constant.
	 */
	default IPredicate _eq(UUID aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _eq(IUUID aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(UUID aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(IUUID aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * The array goes to createInList as given, giving one IN test against all its values.
	 */
	default IPredicate _in(UUID[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	default IPredicate _in(IUUID[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	/**
	 * For values given through an IInListValueSource instead of an array; this is built by
	 * createLargeInList.
	 */
	default IPredicate _inLargeList(IInListValueSource<UUID> values) {
		return QueryastFactory.eINSTANCE.createLargeInList(toFilterElement(), values);
	}
}
