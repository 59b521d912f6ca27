/*
 * Models an auditable test item with four string attributes, as query-expression nodes. It follows
 * the same pattern as the other item models: a single-item form holding a shared ROOT, and a
 * many-item form.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseDbProviderTestModelQueryModel extends BaseAuditableQueryModel
{
    public interface DbProviderTestModelQueryModel
        extends BaseDbProviderTestModelQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared implementation instance, constructed once with both arguments null.
         */
        public static final BaseDbProviderTestModelQueryModel.DbProviderTestModelQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.DbProviderTestModelQueryModelImpl( null, null );
    }


    public interface ManyDbProviderTestModelQueryModel
        extends BaseDbProviderTestModelQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    /**
     * Each of these four accessors returns a string field that query predicates can compare
     * against.
     */
    IStringField testAddColumn();
    IStringField queryable();
    IStringField queryableUnique();
    IStringField makeNullable();
}
