/*
 * Models the queryable fields of an auditable test item as query-expression nodes. The base
 * interface adds one string attribute to the auditable model. Its two nested interfaces combine it
 * with single-item or many-item query behaviour.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseConfigurationAwareTestAuditableQueryModel extends BaseAuditableQueryModel
{
    /**
     * Single-item form, used where the path leads to exactly one item; it also carries the shared
     * ROOT instance.
     */
    public interface ConfigurationAwareTestAuditableQueryModel
        extends BaseConfigurationAwareTestAuditableQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * One shared instance of the implementation class, created once with both constructor
         * arguments null.
         */
        public static final BaseConfigurationAwareTestAuditableQueryModel.ConfigurationAwareTestAuditableQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.ConfigurationAwareTestAuditableQueryModelImpl( null, null );
    }


    /**
     * Many-item form, for attributes that hold a collection of these items.
     */
    public interface ManyConfigurationAwareTestAuditableQueryModel
        extends BaseConfigurationAwareTestAuditableQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    /**
     * String attribute that query predicates can compare against.
     */
    IStringField data();

}
