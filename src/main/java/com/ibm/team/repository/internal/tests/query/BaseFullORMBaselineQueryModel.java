/*
 * Models a baseline test item with a name, a collection of member entries and a collection of
 * subscribing contributors. Queries can navigate from a baseline into its members or subscribers
 * and place conditions on their fields.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseFullORMBaselineQueryModel extends BaseSimpleItemQueryModel
{
    public interface FullORMBaselineQueryModel
        extends BaseFullORMBaselineQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, built once with both constructor arguments
         * null.
         */
        public static final BaseFullORMBaselineQueryModel.FullORMBaselineQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.FullORMBaselineQueryModelImpl( null, null );
    }


    public interface ManyFullORMBaselineQueryModel
        extends BaseFullORMBaselineQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }

    IStringField name();

    /**
     * Many-valued path into the member helper model, whose description, item and state fields can
     * then be queried.
     */
    BaseFullORMBaselineMemberQueryModel.ManyFullORMBaselineMemberQueryModel members();

    /**
     * Many-valued path to contributors, so predicates can test the subscribers' contributor
     * fields.
     */
    BaseContributorQueryModel.ManyContributorQueryModel subscribers();

}
