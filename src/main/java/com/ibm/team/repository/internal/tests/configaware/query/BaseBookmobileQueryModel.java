/*
 * Describes how bookmobile items are queried: the base interface carries the driver path, and two
 * nested variants pair it with single-item or many-item query behaviour.
 */
package com.ibm.team.repository.internal.tests.configaware.query;

@SuppressWarnings("all")
public interface BaseBookmobileQueryModel extends com.ibm.team.repository.common.model.query.BaseAuditableQueryModel {
    public interface ManyBookmobileQueryModel extends BaseBookmobileQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel {
    }
    
    public interface BookmobileQueryModel extends BaseBookmobileQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel {
        /**
         * Shared starting point for bookmobile queries, built once with two null arguments.
         */
        public static final BookmobileQueryModel ROOT = new com.ibm.team.repository.internal.tests.configaware.query.impl.BookmobileQueryModelImpl(null, null);
    }
    
    public BaseCPersonQueryModel.CPersonQueryModel driver();
}
