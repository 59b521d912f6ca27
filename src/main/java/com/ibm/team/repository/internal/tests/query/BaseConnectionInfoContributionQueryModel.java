/*
 * Extends the contribution query model with one string attribute. Priority, owning team and child
 * contributions are inherited, so queries on this type can use those as well as the new field.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseConnectionInfoContributionQueryModel extends BaseLogExContributionQueryModel
{
    /**
     * Single-item form, which also holds the shared ROOT instance.
     */
    public interface ConnectionInfoContributionQueryModel
        extends BaseConnectionInfoContributionQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, created once with both constructor
         * arguments null.
         */
        public static final BaseConnectionInfoContributionQueryModel.ConnectionInfoContributionQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.ConnectionInfoContributionQueryModelImpl( null, null );
    }


    public interface ManyConnectionInfoContributionQueryModel
        extends BaseConnectionInfoContributionQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    /**
     * String field that exists only at this level, not in the inherited contribution model.
     */
    IStringField ipAddress();

}
