package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.query.ast.IEnum;
import com.ibm.team.repository.common.query.ast.IPredicate;
import org.eclipse.emf.common.util.Enumerator;

/**
 * The enumeration operations of a query element, built as predicates of the query's syntax tree.
 */
public interface EnumOps extends IEnum, IFilterElementSource {

	/**
	 * @return the element of the query that this value stands for
	 */
	FilterElement toFilterElement();

	default IPredicate _eq(Enumerator aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _eq(IEnum aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	/**
	 * Compares with the enumerator of the given int value, as an enumerator literal holds it.
	 */
	default IPredicate _eq(int aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createLiteral(ElementType.ENUM_LITERAL, String.valueOf(aValue)));
	}

	default IPredicate _notEq(Enumerator aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _notEq(IEnum aValue) {
		return QueryastFactory.eINSTANCE.createBasicComparison(ComparisonOp.NOT_EQUALS_LITERAL, toFilterElement(), QueryastFactory.eINSTANCE.createFilterElement(aValue));
	}

	default IPredicate _in(Enumerator[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}

	default IPredicate _in(IEnum[] values) {
		return QueryastFactory.eINSTANCE.createInList(toFilterElement(), values);
	}
}
