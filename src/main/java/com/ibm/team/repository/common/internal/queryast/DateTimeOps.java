package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IDateTime;
import com.ibm.team.repository.common.query.ast.IPredicate;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The date and time operations of a query element, built as predicates of the query's syntax tree.
 */
public interface DateTimeOps extends IDateTime, IFilterElementSource {

	/**
	 * @return the element of the query that this value stands for
	 */
	FilterElement toFilterElement();

	default IPredicate _eq(Date aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _eq(IDateTime aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(Date aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(IDateTime aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gt(Date aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gt(IDateTime aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gtOrEq(Date aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _gtOrEq(IDateTime aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.GREATER_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _lt(Date aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _lt(IDateTime aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _ltOrEq(Date aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _ltOrEq(IDateTime aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.LESS_THAN_OR_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _in(Timestamp[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	default IPredicate _in(IDateTime[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}
}
