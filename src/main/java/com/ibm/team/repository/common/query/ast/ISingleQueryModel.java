package com.ibm.team.repository.common.query.ast;

/**
 * A query model that stands for a single value: a query root, or a to-one reference.
 */
public interface ISingleQueryModel extends IQueryModel {
}
