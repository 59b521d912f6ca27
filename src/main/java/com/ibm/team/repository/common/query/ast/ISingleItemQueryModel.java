package com.ibm.team.repository.common.query.ast;

/**
 * A query model of a single item: a query root, or a to-one reference to an item.
 */
public interface ISingleItemQueryModel extends IItemQueryModel, ISingleQueryModel {
}
