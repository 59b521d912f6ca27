/*
 * Models the queryable fields of a simple (non-auditable) test item as query-expression nodes. The
 * base interface adds one string attribute to the simple-item model. Its nested interfaces combine
 * it with single-item or many-item query behaviour.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseConfigurationAwareTestSimpleItemQueryModel extends BaseSimpleItemQueryModel
{
    /**
     * Single-item form, which also holds the shared ROOT instance.
     */
    public interface ConfigurationAwareTestSimpleItemQueryModel
        extends BaseConfigurationAwareTestSimpleItemQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * One shared instance of the implementation class, created once with both constructor
         * arguments null.
         */
        public static final BaseConfigurationAwareTestSimpleItemQueryModel.ConfigurationAwareTestSimpleItemQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.ConfigurationAwareTestSimpleItemQueryModelImpl( null, null );
    }


    /**
     * Many-item form, used where an attribute holds a collection of these items.
     */
    public interface ManyConfigurationAwareTestSimpleItemQueryModel
        extends BaseConfigurationAwareTestSimpleItemQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    /**
     * String attribute that queries can compare against.
     */
    IStringField data();

}
