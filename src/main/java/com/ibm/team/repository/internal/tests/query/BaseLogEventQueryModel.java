/*
 * Models a simple event item with a name, an owner, subscribing contributors and a collection of
 * task helper entries. Queries can start from ROOT and navigate into any of these to add
 * conditions on the related objects.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogEventQueryModel extends BaseSimpleItemQueryModel
{
    public interface LogEventQueryModel
        extends BaseLogEventQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, built once with both constructor arguments
         * null.
         */
        public static final BaseLogEventQueryModel.LogEventQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.LogEventQueryModelImpl( null, null );
    }


    public interface ManyLogEventQueryModel
        extends BaseLogEventQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    IStringField name();

    /**
     * Many-valued contributor path, unlike owner(), which leads to exactly one contributor.
     */
    BaseContributorQueryModel.ManyContributorQueryModel subscribers();

    BaseContributorQueryModel.ContributorQueryModel owner();

    /**
     * Many-valued path into the task helper model, whose description field can then be queried.
     */
    BaseLogEventTaskQueryModel.ManyLogEventTaskQueryModel tasks();

}
