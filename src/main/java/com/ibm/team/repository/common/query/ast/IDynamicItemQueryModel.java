package com.ibm.team.repository.common.query.ast;

/**
 * A query model of items whose fields and references are looked up by name.
 */
public interface IDynamicItemQueryModel extends IDynamicQueryModel, ISingleItemQueryModel {
}
