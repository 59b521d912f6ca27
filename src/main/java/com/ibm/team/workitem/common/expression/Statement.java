package com.ibm.team.workitem.common.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A whole query: the columns to show, the conditions the results meet and the order to sort them
 * in. A statement made without a select clause shows no chosen columns.
 */
public class Statement extends Expression {

	private final SelectClause fSelectClause;

	private Expression fConditions;

	private final List<SortCriteria> fSortCriteria;

	public Statement(SelectClause selectClause, Expression conditions, SortCriteria[] sortCriteria) {
		this(selectClause, conditions, Arrays.asList(sortCriteria));
	}

	public Statement(SelectClause selectClause, Expression conditions, List<SortCriteria> sortCriteria) {
		fSelectClause= selectClause != null ? selectClause : new SelectClause();
		fConditions= conditions;
		fSortCriteria= new ArrayList<SortCriteria>(sortCriteria);
	}

	/**
	 * @return the columns to show
	 */
	public SelectClause getSelectClause() {
		return fSelectClause;
	}

	/**
	 * @return the conditions the results meet
	 */
	public Expression getConditions() {
		return fConditions;
	}

	/**
	 * @param conditions the conditions the results meet
	 */
	public void setConditions(Expression conditions) {
		fConditions= conditions;
	}

	/**
	 * @return the sort order, first criteria first; the list is the statement's own
	 */
	public List<SortCriteria> getSortCriteria() {
		return fSortCriteria;
	}

	/**
	 * @return true when the statement has at least one sort criteria
	 */
	public boolean hasSortCriteria() {
		return !fSortCriteria.isEmpty();
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		if (fConditions != null) {
			fConditions.accept(visitor);
		}
	}

	@Override
	public Expression copy() {
		List<SortCriteria> sortCriteria= new ArrayList<SortCriteria>(fSortCriteria.size());
		for (SortCriteria criteria : fSortCriteria) {
			sortCriteria.add(criteria.copy());
		}
		return new Statement(fSelectClause.copy(), fConditions != null ? fConditions.copy() : null, sortCriteria);
	}
}
