package com.ibm.team.repository.common.query.ast;

/**
 * A function over the rows of a group: count, min, max, sum, avg.
 */
public interface IAggregateFunction extends ISelectionElement {
}
